package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor

/**
 * Speeded-Up Robust Features Descriptor, using sum of Haar wavelet response.
 * Works on gray and color images.
 *
 * @constructor
 * @param extendedDesc decides length of feature vector generated for each sub-block (4x4 sub-blocks in total)
 * @param addWinInfo will add the (unnormalized) info of the window we scanned as 3 features
 * to the final descriptor vector
 * @param normalizeAll scales the pixel-derived part of the descriptor vector so that it sums to 1
 * @param rotationInvariant if true then an angle will be assigned to the window and the responses rotated by it
 */

class SurfDesc(
    val extendedDesc: Boolean,
    val isColor: Boolean,
    val addWinInfo: Boolean,
    val normalizeAll: Boolean,
    val rotationInvariant: Boolean) extends Feature {

  // Subregion (a.k.a cell in HOG) organization
  val nSubregionInX = 4
  val nSubregionInY = nSubregionInX
  private[this] val nSubregion = nSubregionInX * nSubregionInY
  // length of descriptor vector (or dimension) per subregion
  val nDimPerSubregion = if (extendedDesc) 8 else 4
  val nBand = if (isColor) 3 else 1
  /**
   * For example, gray basic is 16*4*1 = 64, and color extended is 16*8*3 = 384.
   */
  val nDimViaPix = (nSubregion * nDimPerSubregion) * nBand
  val nSampleInSubregion = 5

  // Smallest window holding all subregion samples plus padding
  val minWinSize = nSubregionInX * nSampleInSubregion + 2

  /**
   * The three extra values are the x center, the y center and the used square side.
   */
  override def numDim = nDimViaPix + (if (addWinInfo) 3 else 0)
  override def mkExtractor(ip: ImageProcessor, label: Option[Int]) = new SurfDescForIp(this, ip, label, minWinSize)

}
