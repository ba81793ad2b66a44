/*
 * Draws a Mask as a new 8-bit square image for viewing: inner disc offsets get gray 127 and ring
 * offsets get 255, each placed relative to one fixed center pixel.
 */
package lpx.ijp.plg.separability

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcGenSli
import lpx.ijp.lib.Img8

class DrawMask( mask: Mask) extends ProcGenSli {
  def titlePostfix = mkTitle( "drawMask", mask.radiusIn, mask.radiusOut)
  
  def proc = {
    // Side length fits the ring with margin: radiusOut 9 gives 10*2+3 = 23, centered at 23/2+1 =
    // 12.
    val numX = (mask.radiusOut + 1) * 2 + 2 + 1
    Img8.mkRet( numX, numX) { ipRet =>
      val cx = numX/2 + 1
      val cy = numX/2 + 1
      for (ii <- 0 until mask.nInDelta) {
        val inDx = mask.inDeltaXs(ii)
        val inDy = mask.inDeltaYs(ii)

        ipRet.set( cx + inDx, cy + inDy, 127)
      }

      for (ii <- 0 until mask.nOutDelta) {
        val outDx = mask.outDeltaXs(ii)
        val outDy = mask.outDeltaYs(ii)

        ipRet.set( cx + outDx, cy + outDy, 255)
      }
    }
  }
}
