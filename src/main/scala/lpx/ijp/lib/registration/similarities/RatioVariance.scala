/*
 * Returns the negated variance of the elementwise ratios A/B, so a perfectly constant ratio scores
 * 0, the highest possible.
 */
package lpx.ijp.lib.registration.similarities

import lpx.ijp.lib.Statistics

object RatioVariance extends Similarity {
  def name = "rv"

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]) = {
    val n = vctA.length
    val arr = new Array[Double](n)
    var i = 0
    while (i < n) {
      arr(i) = vctA(i) / vctB(i)
      i += 1
    }
    val (m, v) = Statistics.meanAndVariance(arr)
    (-v).toFloat
  }
}
