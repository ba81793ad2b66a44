package lpx.ijp.plg.noise

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.rng.RngBase

/**
 * Adds nextDouble*(hi-lo)+lo to every pixel. For example, hi 255 and lo 0 add values from 0 up to
 * 255.
 */
class Uniform(hi: Double, lo: Double) extends RngProvider {
  private[this] final val diff: Double = hi - lo

  // hi equal to lo is allowed, and it adds the constant lo.
  require(diff >= 0, "hi must be >= lo")

  def titlePostfix = mkTitle("uniform", lo, hi)

  def procSliWithRng(ip: ImageProcessor, rngen: RngBase) =
    ImgF.mkRet(ip){ipDst=>
      var i = 0
      while(i < ip.getPixelCount){
        ipDst.setf(i, (ip.getf(i) + rngen.nextDouble * diff + lo).toFloat)
        i += 1
      }
    }
}
