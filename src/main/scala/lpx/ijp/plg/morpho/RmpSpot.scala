/*
 * Subtracts the RmpDenoise result from the slice pixel by pixel. What remains in the new float
 * image is what the rotated line openings did not keep.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgF
import ij.process.ImageProcessor

final class RmpSpot(radius: Float, n: Int) extends ProcConv {

  override def titlePostfix = mkTitle("rmpSpot", radius)

  private[this] val rmpDenoise = new RmpDenoise(radius, n)

  override def procSli(ip: ImageProcessor) = {
    ImgF.mkRet(ip) { ipDst ⇒
      val ipDenoise = rmpDenoise.procSli(ip)
      for (i ← 0 until ip.getPixelCount) {
        ipDst.setf(i, ip.getf(i) - ipDenoise.getf(i))
      }
    }
  }

}
