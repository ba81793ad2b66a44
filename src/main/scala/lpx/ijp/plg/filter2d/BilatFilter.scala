/*
 * Smooths one slice while keeping edges. Each output pixel is a weighted mean over a Gaussian
 * kernel window, and each neighbour's weight is cut further as its value moves away from the
 * centre estimate. The kernel, its size and the pad size are built once per instance and reused
 * for every slice.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.ProcConv

/**
 * Bilateral filter.
 * @param sdDomain Value for Gaussian's sd.
 * @param sdRange Gaussian range sd.
 * @param preEstimate true: use Gaussian average for range center values, otherwise original value.
 */
final class BilatFilter(sdDomain: Double, sdRange: Double, preEstimate: Boolean)
extends ProcConv {
  import lpx.ijp.lib.UtilImg._
  
  def titlePostfix = mkTitle("bilat", sdDomain, sdRange, preEstimate)
  private val domainGaussianAccuracy = 0.05
  private val sd2Range = math.pow(sdRange, 2)
  private val gd = Gaussian.gauss2d(sdDomain, domainGaussianAccuracy)
  private val gdSize = gd.size
  /**
   * Half-width of the kernel. For example, gdSize 7 gives 3, so ipPad at gdx+x, gdy+y centres the
   * window on (x, y).
   */
  private val padSize = (gdSize - 1) / 2
  
  def procSli(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip)(ipDst => {
      val estimated = if(preEstimate) Gaussian.getBlurred(ip, 0.4) else ip
      val ipPad = ImgPad.Mirror.procSli(ip, padSize)
      val (sx, sy) = dim(ip)
      for (y <- 0 until sy) {
        for (x <- 0 until sx) {
          val estVal = estimated.getf(x, y)
          var denom = 0.0
          var numer = 0.0
          for (gdy <- 0 until gdSize) {
            for (gdx <- 0 until gdSize) {
              val v = ipPad.getf(gdx + x, gdy + y)
              // The range weight is 1/(1+d²/sdRange²), so a difference d equal to sdRange halves
              // the kernel weight.
              val f = gd(gdx)(gdy) * (1.0 / (1.0 + math.pow(estVal - v, 2) / sd2Range))
              denom = denom + f
              numer = numer + (f * v)
            }
          }
          ipDst.setf(x, y, (numer / denom).toFloat)
        }
      }
    })
  
}
