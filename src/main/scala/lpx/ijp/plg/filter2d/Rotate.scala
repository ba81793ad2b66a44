/*
 * rotates each slice by a fixed degree, using right/left rotations for quarter turns and an
 * interpolated rotate on a zero-background copy otherwise.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib._
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg._

class Rotate(degree: Int, interpSym: Symbol) extends ProcConv {

  override def titlePostfix = {
    if (requireInterpolation(degree))
      mkTitle(Seq("rotate", degree, interpSym))
    else
      mkTitle(Seq("rotate", degree))
  }

  override def procSli(ip: ImageProcessor) = {
    setInterpolationMethod(ip, interpSym)
    ip.setBackgroundValue(0)
    // 450 % 360 gives the 90 case, while -90 stays -90 and takes the general rotate.
    degree % 360 match {
      case 0 =>
        ip.duplicate()
      case 90 =>
        ip.rotateRight()
      case 180 =>
        ip.rotateRight().rotateRight()
      case 270 =>
        ip.rotateLeft()
      case d =>
        val ipRet = ip.duplicate()
        ipRet.rotate(d)
        ipRet
    }
  }

  /**
   * matches procSli's quarter-turn cases, so the title names interpolation only when it applies.
   */
  private def requireInterpolation(degree: Int) = degree % 360 match {
    case 0 | 90 | 180 | 270 => false
    case _                  => true
  }
}
