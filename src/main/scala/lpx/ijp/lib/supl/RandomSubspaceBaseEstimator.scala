/*
 * Adds one subspace model's vote to a shared tally: its probability row scaled to sum to one, or a
 * single count at the predicted label's index.
 */
package lpx.ijp.lib.supl

class RandomSubspaceBaseEstimator(
  projector: RandomSubspaceProjector,
  estimator: Estimator) {
  
  /** `voteArr` is modified. */
  def voteTo(voteArr: Array[Float], vector: Array[Float]) = {
    val projectedVector = projector.apply(vector)
    estimator match {
      case p: EstimatorProb =>
        val arr = p.estimateClassProbRaw(projectedVector)
        var sum = 0f
        arr.indices.foreach { i => sum += arr(i) }
        // An all-zero row adds nothing and avoids dividing by zero; raw [1, 3] would add 0.25 and
        // 0.75.
        if (sum != 0f)
          arr.indices.foreach { i => voteArr(i) += arr(i) / sum }
      case _: Estimator =>
        voteArr(estimator.estimate(projectedVector).toInt) += 1
    }
  }
}
