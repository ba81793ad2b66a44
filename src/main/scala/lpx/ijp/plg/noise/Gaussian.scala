package lpx.ijp.plg.noise

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.rng.RngBase

/**
 * Adds zero-mean Gaussian noise, scaled by sd, to each pixel of a slice, using the generator given
 * for that slice.
 */
final class Gaussian(sd: Double) extends RngProvider {
  def titlePostfix = mkTitle("gnoise", sd)

  def procSliWithRng(ip: ImageProcessor, rngen: RngBase) = ImgF.mkRet(ip){ipDst =>
    var i = 0
    while(i < ip.getPixelCount){
      ipDst.setf(i, (ip.getf(i) + rngen.nextGaussian * sd).toFloat)
      i += 1
    }
  }
}
