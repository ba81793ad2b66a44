/*
 * Rotates each slice by a fixed angle. The slice is first copied, centered, onto a square canvas
 * as wide as its diagonal, and the canvas is then rotated, so the corners do not fall outside the
 * result.
 */
package lpx.ijp.plg.registration

import scala.collection.JavaConversions._

import ij.process.ColorProcessor
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import java.awt.Color

final class Horizoner(angle: Double) extends ProcConv {

  private val bgColor = new Color(0, 0, 0)

  def titlePostfix = mkTitle("hz", angle)

  def procSli(ip: ImageProcessor) = {
    val (w, h) = UtilImg.dim(ip)
    // The diagonal bounds any rotation. For example, w=3 and h=4 give hypot=5, so the canvas is
    // 5x5.
    val newSize = math.hypot(w, h).ceil.toInt

    ip match {
      case ip: ColorProcessor => ip.setColor(bgColor)
      case _ ⇒
    }
    // Color slices get a black-filled canvas, because the color processors are only given bgColor
    // here.
    val ipRet = ip.createProcessor(newSize, newSize)
    ip match {
      case ip: ColorProcessor ⇒
        ipRet.setColor(bgColor)
        ipRet.fill()
      case _ ⇒
    }
    // The top-left offset centers the slice. With 5x5 and 3x4 this is (1, 0).
    UtilImg.blitterXyInSitu(ipRet, ip, 0, (newSize - w) / 2, (newSize - h) / 2)

    ipRet.setBackgroundValue(0)
    ipRet.setInterpolate(true)
    ipRet.rotate(angle)
    ipRet
  }

}
