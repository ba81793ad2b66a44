/*
 * Turns a score and its control mean and variance into a deviation and a two-sided probability.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.Statistics

private[band_scatter] final case class StochasticResult(
  scorer: ScorerBase,
  score: Double,
  controlScoreMean: Double,
  controlScoreVariance: Double
) {
  val controlScoreStddev = math.sqrt(controlScoreVariance)

  /**
   * A zero variance gives a zero stddev, so deviation becomes infinite or NaN.
   */
  val deviation = (score - controlScoreMean) / controlScoreStddev

  /**
   * A deviation of 0 gives a cdf of 0.5, so prob is 1.
   */
  val prob = {
    val cumProb = Statistics.normalDistCdf(deviation)
    if (cumProb > 0.5) {
      2 * (1 - cumProb)
    } else {
      2 * cumProb
    }
  }

  val strOfResultWin = {
    "%s\t%s\t%s\t%s\t%s".format(
      deviation, prob,
      score,
      controlScoreMean, controlScoreStddev
    )
  }
}
