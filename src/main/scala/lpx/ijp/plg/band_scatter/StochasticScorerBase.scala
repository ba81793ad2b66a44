package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor

/**
 * Score for stochastic
 */
trait StochasticScorerBase extends ScorerBase {
  /**
   * Calculate score
   * @param ipA target processor
   * @param ipB target processor
   * @return score for target stochastic property
   */
  def getScore(ipA: ImageProcessor, ipB: ImageProcessor): Double
}
