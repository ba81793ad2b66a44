package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor

/**
 * Probabilistic model
 */
trait PreprocessProbModelTrait {
  /**
   * Logical and
   * @param ipA target #0
   * @param ipB target #1
   * @return (new) Probability image processor
   */
  def probAndIpIp(ipA: ImageProcessor, ipB: ImageProcessor): ImageProcessor

  /**
   * Logical or
   * @param ipA target #0
   * @param ipB target #1
   * @return (new) Probability image processor
   */
  def probOrIpIp(ipA: ImageProcessor, ipB: ImageProcessor): ImageProcessor
}
