package lpx.ijp.plg.band_pass
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.filter2d.IjMedian

/** Difference of Median.
 *  @param low Size of the median filter whose result is kept.
 *  @param hi If not positive then only the `low`
 *   median filter is applied. 
 */
class DiffOfMedian (low : Double, hi : Double) extends ProcConv {
  private val lowCut = new IjMedian (low)
  /**
   * Built even when hi is not positive, but then never applied.
   */
  private val hiCut = new IjMedian (hi)
  
  def titlePostfix =
    mkTitle (Seq ("dom", low, hi))

  def procSli (ip : ImageProcessor) = {
    val L = lowCut (ip)
    // A hi of zero or less returns the plain low median result.
    if (hi > 0) {
      val H = hiCut (ip)
      UtilImg.blitterInSitu (L, H, 4)
    }
    L
  }
}
