/*
 * Performs a grey erosion with a horizontal line: each output pixel is the minimum of its row over
 * x-radius to x+radius, clipped at the image edges.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import ij.process.ImageProcessor

final class HorizLineErode(radius: Int) extends ProcConv {

  override def titlePostfix = mkTitle("horizLineErode", radius)

  override def procSli(ip: ImageProcessor) = {
    ImgF.mkRet(ip) { ipDst ⇒
      val (numX, numY) = UtilImg dim ip
      for (y ← 0 until numY; x ← 0 until numX) {
        val min = {
          // The range always contains x, so it is never empty. For example, width 5, radius 2 and
          // x 4 scan columns 2 to 4.
          val xs = ((x - radius) max 0) to ((x + radius) min (numX - 1))
          (for (px ← xs) yield ip.getf(px, y)).min
        }
        ipDst.setf(x, y, min)
      }
    }
  }

}
