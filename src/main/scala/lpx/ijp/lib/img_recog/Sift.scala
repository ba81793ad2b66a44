package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor

/**
 * Generic SIFT-based interface that corresponds to a feature extractor
 * and allows for variations.
 */
class Sift(val mode: SiftMode, val addWinInfo: Boolean) extends Feature {

  /**
   * Adding window info appends three entries: centre x, centre y and side.
   */
  def numDim = mode.numDimFromSq + (if (addWinInfo) 3 else 0)

  /**
   * 18 is the minimum window size given to the extractor.
   */
  def mkExtractor(ip: ImageProcessor, label: Option[Int]) =
    new SiftForIp(this, ip, label, 18)

}
