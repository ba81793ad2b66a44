/*
 * Keeps only the positive part of the RmpSpot residual. Pixels at or below zero are never written
 * into the new image from ImgF.mkRet.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgF
import ij.process.ImageProcessor

final class RmpSpotSemiThr(radius: Float, n: Int) extends ProcConv {

  override def titlePostfix = mkTitle("rmpSpotSemiThr", radius)

  private[this] val rmpSpot = new RmpSpot(radius, n)

  /**
   * background is suppressed to zero
   */
  override def procSli(ip: ImageProcessor) = {
    ImgF.mkRet(ip) { ipDst ⇒
      val ipSpot = rmpSpot.procSli(ip)
      for (i ← 0 until ipSpot.getPixelCount) {
        val signal = ipSpot.getf(i)
        if (signal > 0) {
          ipDst.setf(i, signal)
        }
      }
    }
  }

}
