/*
 * Plugin entry that asks for a mode and three open images, each used as the xy, xz or zy
 * projection, then builds the matching processor.
 */
package lpx.ijp.plg.orth_prj

import lpx.ijp.lib._
import lpx.ijp.lib.LpxGenericDialog._

object Ijp extends LpxPlugIn {
  private val mode = arg("opMode", Seq('crop, 'bilevel))
  private val xy = arg("xy", Choice.empty)
  private val xz = arg("xz", Choice.empty)
  private val zy = arg("zy", Choice.empty)

  override def config(argStr: String): Option[() => Any] = runWithGray {_ =>
    val wlXy = WinList.all()
    val wlXz = WinList.all()
    val wlZy = WinList.all()

    xy.resetChoice(wlXy)
    xz.resetChoice(wlXz)
    zy.resetChoice(wlZy)
    input(mode, xy, xz, zy, overwrite)

    // Each choice index is resolved against the same list that filled that dialog choice.
    val ipXy = UtilImg.imp2ip(wlXy.getImp(xy().idx))
    val ipXz = UtilImg.imp2ip(wlXz.getImp(xz().idx))
    val ipZy = UtilImg.imp2ip(wlZy.getImp(zy().idx))

    // Only the two symbols offered for opMode are handled here.
    mode.getSym match {
      case 'crop    => new Crop(ipXy, ipXz, ipZy)
      case 'bilevel => new Bilevel(ipXy, ipXz, ipZy)
    }
  }
}
