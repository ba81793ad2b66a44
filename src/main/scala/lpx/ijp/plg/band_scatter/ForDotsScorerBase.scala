/*
 * Scorers score a pair of dot arrays. getStochasticResult runs the shared permutation test with
 * this scorer alone and returns its single result.
 */
package lpx.ijp.plg.band_scatter

import scala.collection.JavaConversions._

import lpx.ijp.lib.rng.RngBase

trait ForDotsScorerBase extends ScorerBase {
  def getScore(dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]): Double
  def getStochasticResult(rnd: RngBase, iterShuffle: Int, dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]): StochasticResult = {
    ForDotsScorer.getForDotsResults(dotsA, dotsB, Array[ForDotsScorerBase](this), iterShuffle, rnd).head
  }
}
