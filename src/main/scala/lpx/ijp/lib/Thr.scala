package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

/** Abstract threshold, potentially multi-slice.
  */
abstract class Thr(val algorithmName: String) {

  /** Get title.
    *
    * @return Title.
    */
  def getTitle: String

  /** Get slice title
    *
    * @param z Slice position, starting from zero.
    * @return Slice title.
    */
  def getSliTitle(z: Int): String

  /** Get for slice.
    *
    * @param z Slice position, starting from zero.
    */
  def get(z: Int = 0): Int

  /** Set slice titles.
    *
    * Sets slice labels (titles) as "slice_label + this."
    *
    * Unfortunate ImageJ API inconsistent: not "setSliLbl" but "SliceLabel".
    *
    * @param ist Stack to process.
    */
  def setSliTitle(ist: ImageStack) {
    // Each call appends get(z) to the current label, so repeated calls accumulate values.
    for (z <- 0 until ist.getSize) {
      // ImageJ stack slices are numbered from 1 while z starts at 0; a null label becomes just the
      // threshold.
      val s = Option(ist.getSliceLabel(z + 1)) match {
        case None => get(z).toString
        case Some(label) => label + " " + get(z)
      }
      ist.setSliceLabel(s, z + 1)
    }
  }

  /** Threshold ImageProcessor in situ.
    *
    * @param ip Processor to threshold.
    * @param thr Threshold value.
    */
  private def thresholdInSitu(ip: ImageProcessor, thr: Int) {
    var i = 0
    while (i < ip.getPixelCount) {
      // Pixels at or above thr become 255 and all others 0, e.g. thr 128 maps 127 to 0 and 128 to
      // 255.
      ip.setf(i, if (ip.getf(i) >= thr) 255f else 0f)
      i += 1
    }
  }

  /** Threshold ImageStack in situ.
    *
    * @param ist Stack to process.
    */
  def thrStkInSitu(ist: ImageStack) {
    UtilImg.iterIstZ(ist,
      (ip: ImageProcessor, z: Int) => thresholdInSitu(ip, get(z)))
    // Labels are set after thresholding and append to the existing labels of ist.
    setSliTitle(ist)
  }

  /** Apply threshold to ImageStack.
    *
    * @param ist Stack to process.
    */
  def thrStk(ist: ImageStack): ImageStack = {
    val istDst =
      UtilImg.ist2istZ(ist, (ip: ImageProcessor, z: Int) => thrSli(ip, z))
    // Only istDst gets new labels; the labels of ist stay as they were.
    setSliTitle(istDst)
    istDst
  }

  /** Threshold ImageProcessor.
    *
    * @param ip Processor to threshold (gray8 or gray32; not checked).
    * @param z Slice position, starting from 0.
    * @return Duplicate of `ip` thresholded by according slice of this.
    */
  def thrSli(ip: ImageProcessor, z: Int = 0): ImageProcessor = {
    ImgA.dupRet(ip, false,
      (pro: ImageProcessor) => thresholdInSitu(pro, get(z)))
  }

  /** Print description to standard output.
    */
  def print()

  /** Map functor on thresholds.
    *
    * @param proc Converter function.
    * @return New thresholds created from this, with all values being mapped
    *         according to `proc`.
    */
  def map(proc: Int => Int): Thr
}
