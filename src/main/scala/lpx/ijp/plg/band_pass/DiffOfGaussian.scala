package lpx.ijp.plg.band_pass
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.UtilImg

/** Difference of Gaussian.
 * @see Class [[lpx.ijp.lib.Gaussian]] for notes on 
 *  implementation.
 *  @param lowSd Standard deviation of the Gaussian blur
 *   whose result is kept.
 *  @param hiSd  Standard deviation of the Gaussian blur
 *   that is subtracted. If not set (ie., if `<= 0`)
 *   then only the blur with `lowSd` is applied.
 */
class DiffOfGaussian (lowSd : Double, hiSd : Double) extends ProcConv {

  def titlePostfix =
    mkTitle (Seq ("dog", lowSd, hiSd))
  
  def procSli (ip : ImageProcessor) = {
    val L = Gaussian.getBlurred (ip, lowSd)
    // A hiSd of zero or less skips the second blur and returns the plain lowSd blur.
    if (hiSd > 0) {
      val H = Gaussian.getBlurred (ip, hiSd)
      // Writes into L, which is the value returned.
      UtilImg.blitterInSitu (L, H, 4)
    }
    L
  }

}
