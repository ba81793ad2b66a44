/*
 * Performs a grey dilation with a horizontal line: each output pixel is the maximum of its row
 * over x-radius to x+radius, clipped at the edges and written into a new float image.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import ij.process.ImageProcessor

final class HorizLineDilate(radius: Int) extends ProcConv {

  override def titlePostfix = mkTitle("horizLineDilate", radius)

  override def procSli(ip: ImageProcessor) = {
    ImgF.mkRet(ip) { ipDst ⇒
      val (numX, numY) = UtilImg dim ip
      for (y ← 0 until numY; x ← 0 until numX) {
        val max = {
          // For example, with radius 2 and width 10, x 0 scans columns 0 to 2 and x 9 scans
          // columns 7 to 9.
          val startX = (x - radius) max 0
          val stopX = (x + radius) min (numX - 1)
          var maxSig = ip.getf(startX, y)
          for (px ← startX + 1 to stopX) {
            val sig = ip.getf(px, y)
            if (sig > maxSig) {
              maxSig = sig
            }
          }
          maxSig
        }
        ipDst.setf(x, y, max)
      }
    }
  }

}
