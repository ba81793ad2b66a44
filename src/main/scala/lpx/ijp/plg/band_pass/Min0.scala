package lpx.ijp.plg.band_pass
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcInSitu

/** Set all the values of the image that are less 
 *  than zero to zero.
 */
object Min0 extends ProcInSitu {
  def titlePostfix = "min0"
  def procSliInSitu (ip : ImageProcessor) {
    // Raises negative values to zero in place; the rest stay unchanged.
    ip.min (0)
  }
}
