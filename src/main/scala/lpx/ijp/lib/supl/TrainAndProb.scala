/*
 * Scores each target row with a probability estimator, keeping normalized class probabilities in
 * row order.
 */
package lpx.ijp.lib.supl

final class TrainAndProb(tgtSet:Arff) {

  def perform(estimator:EstimatorProb):TrainAndProbResult = {
    val probs = Array.ofDim[Array[Float]](tgtSet.dataSize)

    val problemValLines = tgtSet.valLines;
    // Requires valLines to hold at least dataSize rows, since it is indexed up to that count.
    for(i <- 0 until probs.length) {
      probs(i) = estimator.estimateClassProbNormalized(problemValLines(i));
    }

    new TrainAndProbResult(tgtSet, probs);
  }
}
