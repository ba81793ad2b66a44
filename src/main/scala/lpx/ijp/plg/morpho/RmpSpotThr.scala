/*
 * Turns the RmpSpot residual into an 8-bit mask. Pixels with a positive residual are set to 255,
 * and all others stay as Img8.mkRet created them.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.Img8
import ij.process.ImageProcessor

final class RmpSpotThr(radius: Float, n: Int) extends ProcConv {

  override def titlePostfix = mkTitle("rmpSpotThr", radius)

  private[this] val rmpSpot = new RmpSpot(radius, n)

  override def procSli(ip: ImageProcessor) = {
    Img8.mkRet(ip) { ipDst ⇒
      val ipSpot = rmpSpot.procSli(ip)
      for (i ← 0 until ipSpot.getPixelCount) {
        if (ipSpot.getf(i) > 0) {
          ipDst.set(i, 255)
        }
      }
    }
  }
}
