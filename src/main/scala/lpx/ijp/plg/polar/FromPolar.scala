/*
 * Turns a polar stack back to Cartesian, using the stored default size when fromPolarNumX is -1.
 */
package lpx.ijp.plg.polar

import lpx.ijp.lib._
import ij.ImageStack

final class FromPolar( polar: Polar, fromPolarNumX: Int, fromPolarNumY: Int ) extends ProcStk {
  def titlePostfix = mkTitle("polar")
  def procStk( ist: ImageStack ) = {
    fromPolarNumX match {
      case -1 => polar.revProcStk(ist)
      case x => polar.revProcStk(ist,fromPolarNumX, fromPolarNumY)
    }
  }
}
