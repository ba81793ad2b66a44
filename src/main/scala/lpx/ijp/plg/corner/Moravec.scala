package lpx.ijp.plg.corner

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.ImgF.mkRet
import lpx.ijp.lib.UtilImg._

/**
 * min{var(p, shift_x)} over (x,y)
 */
object Moravec extends ProcConv {
  def titlePostfix = mkTitle("moravec")
  def procSli(ip: ImageProcessor) = mkRet(ip) { ipDst =>
    val (numX, numY) = dim(ip)
    // Starting at 2 keeps dx + ex, which can be as low as cx - 2, inside the image.
    for (cy <- 2 until numY - 2;
         cx <- 2 until numX - 2) {
      var minVal = Float.MaxValue
      // Because `until` excludes the upper end, each range has two values: shifts of -1 and 0 (the
      // shift (0, 0) left out), and a 2x2 patch.
      for (dy <- cy - 1 until cy + 1;
           dx <- cx - 1 until cx + 1 if dx != cx || dy != cy) {
        var accSum = 0.0f
        for (ey <- -1 until 1;
             ex <- -1 until 1) {
          val d = ip.getf(dx + ex, dy + ey) - ip.getf(cx + ex, cy + ey)
          accSum += d * d
        }
        if (accSum < minVal) {
          minVal = accSum
        }
      }
      ipDst.setf(cx, cy, minVal)
    }
  }
}
