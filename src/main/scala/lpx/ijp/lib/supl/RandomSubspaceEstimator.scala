/*
 * Sums every base estimator's vote into one fresh array of numClass raw, unnormalized class
 * scores.
 */
package lpx.ijp.lib.supl

import scala.Array.canBuildFrom

final class RandomSubspaceEstimator(
  base: Array[RandomSubspaceBaseEstimator],
  numClass: Int) extends EstimatorProb {
  
  def estimateClassProbRaw(vector: Array[Float]): Array[Float] = {
    val voteArr = Array.ofDim[Float](numClass)
    base.foreach {
      _.voteTo(voteArr, vector)
    }
    voteArr
  }


}
