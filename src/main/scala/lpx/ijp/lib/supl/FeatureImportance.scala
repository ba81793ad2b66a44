/*
 * Ranks per-feature scores highest first, printing the top ones or marking them in a
 * FeaturePattern; both paths re-sort via getSortedScoreWithIdx.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.carta.FeaturePattern

class FeatureImportance(scores: Array[Double]) {
  private[this] val size = scores.size

  def print {
    println("#featureIdx score");
    for (i <- 0 until size) {
      println("%s %s".format(i, scores(i)))
    }
  }

  def getSortedScoreWithIdx = {
    // Negating the key sorts descending; the stable sort keeps tied scores in index order.
    scores.zipWithIndex.map { case (score, i) =>
      FeatureImportanceScoreWithIdx(score, i)
    }.sortBy{ - _.score }
  }

  // num of 0 or beyond size prints all features
  def printBest(num: Int) {
    val n = if (num == 0 || num > size) size else num
    val scoresWithIdx = getSortedScoreWithIdx
    for (i <- 0 until n) {
      val si = scoresWithIdx(i)
      println("%s %s %s".format(i + 1, si.idx, si.score))
    }
  }

  def featurePatternForCarta(num: Int) = {
    if (num > size) {
      new FeaturePattern(Array.fill(size)(true))
    } else {
      val scoresWithIdx = getSortedScoreWithIdx
      // E.g. scores (0.2, 0.9, 0.5), num 2: indices 1 and 2 become true; num 0 or less leaves all
      // false.
      val pat = Array.fill(size)(false)
      for (si <- scoresWithIdx.take(num)) {
        pat(si.idx) = true
      }
      new FeaturePattern(pat)
    }
  }
}

object FeatureImportance {
  def apply(scores: Array[Double]) = new FeatureImportance(scores)
}
