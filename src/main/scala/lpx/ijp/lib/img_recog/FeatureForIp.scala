package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/**
 * Temporary object to sample windows.
 * @constructor
 * @param label	If defined, will be used in the last position of the array.
 */
abstract class FeatureForIp(base: Feature, ip: ImageProcessor, label: Option[Int], minWinSize: Int) {

  val (numX, numY) = UtilImg dim ip
  val maxSq = math.min(numX, numY)
  // Guarantees at least one legal window size in rndWin.
  require(maxSq >= minWinSize, "maxSq must be >= minWinSize")

  /**
   * Vector length is numDim, plus one slot when a label is present.
   */
  val retArrSize = base.numDim + (label match {
    case Some(_) => 1
    case None => 0
  })
  type FtVct = Array[Float]
  def storeTo(xWin: Int, yWin: Int, sq: Int, dstVct: Array[Float])

  // ----------------------

  def fromWin(xWin: Int, yWin: Int, sq: Int): Array[Float] = {
    val dstVct = Array ofDim[Float] (retArrSize)
    storeTo(xWin, yWin, sq, dstVct)

    // Written after storeTo, so the label overrides that slot. storeTo should fill only the first
    // numDim entries.
    if (label.isDefined) dstVct(retArrSize - 1) = label.get
    dstVct
  }

  // ----------------------

  def rndWin(implicit rnd: lpx.ijp.lib.rng.RngBase) = {
    // sq lies in [minWinSize, maxSq].
    // For example, a 100x80 image with minWinSize 16 gives sq from 16 to 80.
    val sq = (rnd.nextInt(maxSq - minWinSize + 1) max 0) + minWinSize
    // x lies in 0 to numX - sq, so the window stays inside the image.
    val x = rnd.nextInt(numX - sq + 1)
    val y = rnd.nextInt(numY - sq + 1)
    (x, y, sq)
  }

  /**
   * Answers a random feature vector for the image.
   */
  def getRndWinFt(implicit rnd: lpx.ijp.lib.rng.RngBase): Array[Float] = {
    val (x, y, sq) = rndWin(rnd)
    fromWin(x, y, sq)
  }

}
