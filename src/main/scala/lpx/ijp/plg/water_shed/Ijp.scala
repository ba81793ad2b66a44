/*
 * Plug-in that asks for a connection symbol and runs, on a gray image, the steepest descent map
 * watershed built on that connection.
 */
package lpx.ijp.plg.water_shed

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.filter2d._

/** Watershed lines (255) of the steepest descent map of each slice. */
object Ijp extends LpxPlugIn {
  private val connection = arg("connection", Seq('conn8, 'conn4, 'horiz, 'vert))

  def config(argStr: String) = runWithGray { imp =>
    input(connection, overwrite)
    new SteepestDescentMapConnectionAndWatershed(connection.getSym match {
      case 'conn8 => SteepestDescentMapConnection8
      case 'conn4 => SteepestDescentMapConnection4
      case 'horiz => SteepestDescentMapConnectionHoriz
      case 'vert  => SteepestDescentMapConnectionVert
    })
  }
}
