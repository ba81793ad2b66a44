/*
 * Pushes saturated pixels past the 255/0 limits in a float copy of the slice. Each enabled pass
 * thresholds the original slice into a mask, runs the Ssed8 transform on it, and adds or subtracts
 * a term that grows with distance.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.dist_trfm.Ssed8

/** Extrapolates foreground and or background intensities beyond the saturation values 255/0
  * with rising distance to the saturated region.
  */
final class ExtrapolateInt(scaler: Double, saturate: Boolean, under: Boolean) extends ProcConv {
  private val distanceTransformer = new Ssed8(false)

  def titlePostfix = mkTitle(Seq("ei", scaler, saturate, under))
  require(saturate | under, "saturate or under must be TRUE")

  def procSli(ip: ImageProcessor) =
    ImgF.dupRet(ip, false) {
      ipRet =>
        if(saturate) {
          val ipMask = Img8.PixelWise.thrHighEq(255.0f, ip)
          extrapolateInsitu(ipMask, +1, ip, ipRet)
        }
        // Both masks come from the unchanged input `ip`, so this pass ignores the saturate pass's
        // edits to `ipRet`.
        if(under) {
          val ipMask = Img8.PixelWise.thrLowEq(0.0f, ip)
          extrapolateInsitu(ipMask, -1, ip, ipRet)
        }
    }

  /** Extrapolates into ipRet, modifying it in place.
    */
  private def extrapolateInsitu(ipRegion: ImageProcessor, sign: Int, ip: ImageProcessor, ipRet: ImageProcessor) {
    val ipDtSq  = distanceTransformer(ipRegion)
    var i = 0
    val numPx = ip.getPixelCount
    while( i < numPx ) {
      val dtSq = ipDtSq.getf(i)
      // Values of 1 or less add nothing. For example, dtSq 5 adds scaler·2 times sign.
      if( dtSq > 1f ) {
        ipRet.setf(i, ipRet.getf(i) + (sign * scaler * math.sqrt(dtSq-1.0)).toFloat)
      }
      i += 1
    }
  }
}
