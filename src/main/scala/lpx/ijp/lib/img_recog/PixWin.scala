package lpx.ijp.lib.img_recog

import ij.process.{ImageProcessor}

/**
 * Values of every pixels in a sliding window images.
 *
 * @param sq  int[Pixel]
 *   feature vector generator resize input window images
 *   to this size.
 *
 * @param minWinSize  int[Pixel]
 *   minimum size of capturing window.
 *
 * @param addWinInfo
 *   store original x, y location and size of each window image
 *   at end of the each feature vector.
 *
 * @param normalize
 *   normalize sum of pixel intensities to 1.
 */
abstract class PixWin(
  val sq: Int,
  val minWinSize: Int,
  val addWinInfo: Boolean,
  val normalize: Boolean
)
  extends Feature {

  //------------------------------------
  // Implementation of super's interfaces
  //------------------------------------

  def numDim = numDimFromSq(sq) + (if (addWinInfo) 3 else 0)

  type ForIp = PixWinForIp

  /**
   * This must equal the number of entries ipWinToVct writes for an sq by sq window. PixWinGray and
   * PixWinHsv supply both methods.
   */
  protected[img_recog] def numDimFromSq(sq: Int): Int

  /**
   * Writes from index 0, so dstVct must hold at least numDim entries.
   */
  protected[img_recog] def ipWinToVct(
    ipWin: ImageProcessor, dstVct: Array[Float]
  )

  def mkExtractor(ip:ImageProcessor, label:Option[Int]) =
    // minWinSize bounds the captured window, but every window is resized to sq before extraction.
    new PixWinForIp(this, ip, label, minWinSize)
}
