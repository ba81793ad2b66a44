/*
 * Runs a permutation test between two dot sets. Both sets are pooled, shuffled and split back at
 * the first set's size, and each scorer scores every split. The control mean and variance are
 * stored with the observed score in a StochasticResult. blobToDot thins blob pixels down to
 * Blob2Pt peaks.
 */
package lpx.ijp.plg.band_scatter

import scala.collection.JavaConversions._

import ij.process._

import lpx.ijp.lib._
import lpx.ijp.lib.rng.RngBase

import lpx.ijp.plg.filter2d.Blob2Pt

object ForDotsScorer {
  /** factory */
  def mkScorers(minDist: Double, nearDist: Double, rnd: RngBase): Array[ForDotsScorerBase] = Array(
    new ForDotsScorerDistXToY(minDist),
    new ForDotsScorerDistYToX(minDist),
    new ForDotsScorerDistMean(minDist),
    new ForDotsScorerNearXToY(nearDist),
    new ForDotsScorerNearYToX(nearDist),
    new ForDotsScorerNearMean(nearDist),
    new ForDotsScorerBalanceX(minDist, true, rnd),
    new ForDotsScorerBalanceY(minDist, true, rnd),
    new ForDotsScorerBalanceMean(minDist, true, rnd)
  )

  def getForDotsResults(
    dotsA: Array[ForDotsLoc],
    dotsB: Array[ForDotsLoc],
    scorers: Array[ForDotsScorerBase],
    numIter: Int,
    rnd: RngBase): Array[StochasticResult] = {

    val dotsAB = dotsA ++ dotsB
    // The shuffles are drawn once and shared by all scorers. With 3 dots in A and 5 in B, each
    // shuffle of the 8 pooled dots gives its first 3 to A.
    val shuffledABs = for ( i <- 0 until numIter ) yield {
      rnd.shuffle(dotsAB).splitAt(dotsA.size)
    }

    (for ( scorer <- scorers )
    yield {
      val scores = for ((shuffledDotsA, shuffledDotsB) <- shuffledABs)
      yield scorer.getScore(shuffledDotsA, shuffledDotsB)

      val (mean, variance) = Statistics.meanAndVariance(scores.toArray)

      new StochasticResult(scorer, scorer.getScore(dotsA, dotsB), mean, variance)
    }).toArray
  }

  def blobToDot(dots: Array[ForDotsLoc]): Array[ForDotsLoc] = {

    // The mask spans the largest x and y plus one, so dots must be non-empty, since maxBy throws
    // on an empty array.
    val numX = dots.maxBy{_.x}.x + 1
    val numY = dots.maxBy{_.y}.y + 1

    val ipBlobs: ImageProcessor = Img8.mkRet(numX, numY) {ipBlobs =>
      for ( dot <- dots ) ipBlobs.set(dot.x, dot.y, 255)
    }

    val ipPeaks = Blob2Pt.procSli(ipBlobs)

    // extract dots of peaks
    dots.filter {dot => ipPeaks.get(dot.x, dot.y) == 255}
  }
}
