/*
 * Thins structures by non-maximum suppression. LineAngle3x3 gives each pixel an angle, and an
 * interior pixel keeps its value only if it is at least as large as both neighbours on the side
 * chosen by that angle's range. All other pixels, including the one-pixel border, stay as mkRet
 * made them.
 */
package lpx.ijp.plg.filter2d

import ij.process._
import java.lang.Math._
import lpx.ijp.lib._
import lpx.ijp.lib.ImgF._

object ThinByLineAngle3x3 extends ProcConv {

  def titlePostfix: String = mkTitle("tla3")

  // Boundaries between the four line directions (odd multiples of 22.5 degrees)
  private final val DegQ1 = PI / 8
  private final val DegQ3 = 3 * PI / 8
  private final val DegQ5 = 5 * PI / 8
  private final val DegQ7 = 7 * PI / 8

  def procSli(ip: ImageProcessor): ImageProcessor =
    mkRet(ip) { ipDst =>
      val ipAngle = LineAngle3x3(ip)
      import ip.getf
      val (w, h) = UtilImg dim ip
      for (y <- 1 until h - 1; x <- 1 until w - 1) {
        val c = ip getf (x, y)
        ipAngle getf (x, y) match {
        case a if a < DegQ1 => if (c >= getf(x, y - 1) && c >= getf(x, y + 1)) ipDst setf (x, y, c)
        // E.g. an angle of 0.5 lies between PI/8 (about 0.39) and 3*PI/8 (about 1.18), so the
        // diagonal pair is compared.
        case a if a < DegQ3 => if (c >= getf(x + 1, y + 1) && c >= getf(x - 1, y - 1)) ipDst setf (x, y, c)
        case a if a < DegQ5 => if (c >= getf(x + 1, y) && c >= getf(x - 1, y)) ipDst setf (x, y, c)
        case a if a < DegQ7 => if (c >= getf(x + 1, y - 1) && c >= getf(x - 1, y + 1)) ipDst setf (x, y, c)
        // Angles of 7*PI/8 and above use the same vertical pair as angles below PI/8.
        case _ if c >= getf(x, y - 1) && c >= getf(x, y + 1) => ipDst setf (x, y, c)
        // pixels that are not a local maximum are left unset
        case _ =>
        }
      }
    }

}
