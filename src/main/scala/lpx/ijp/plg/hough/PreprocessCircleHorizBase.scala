package lpx.ijp.plg.hough

import lpx.ijp.lib._
import ij.ImageStack
import ij.process.ImageProcessor

/**
 * Fills horizontal line inside circular mask by a calculated value, such as median, min, ..., etc.
 */
trait PreprocessCircleHorizBase extends ProcStk {

  /**
   * This receives the masked pixels of one row, in column order. It is never called with an empty
   * array.
   */
  protected def horiz2value(intensities: Array[Float]): Float

  def procStk(ist: ImageStack) = {
    val ipMask = MaskCircle.procStkToSli(ist)
    UtilImg.ist2ist(ist) {ipSrc => procSli(ipSrc, ipMask)}
  }

  protected def procSli(ipSrc: ImageProcessor, ipMask: ImageProcessor) =
    // Rows without mask pixels, and pixels outside the mask, are left as ImgF.mkRet created them.
    ImgF.mkRet(ipSrc) {ipDst =>
      val (w, h) = UtilImg.dim(ipSrc)
      for (y <- 0 until h) {
        // Since the mask is circle, the line may be empty.
        val intensities = (0 until w).filter(ipMask.get(_, y) != 0).map(ipSrc.getf(_, y)).toArray
        if (intensities.nonEmpty) {
          val value = horiz2value(intensities)
          for (x <- 0 until w) {
            if (ipMask.get(x, y) != 0)
              ipDst.setf(x, y, value)
          }
        }
      }
    }
}
