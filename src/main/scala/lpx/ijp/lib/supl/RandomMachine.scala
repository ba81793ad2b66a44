package lpx.ijp.lib.supl

import scala.Array.canBuildFrom

import lpx.ijp.lib.rng.RngBase

/**
 * This estimates the label at random.
 * 
 * Regression datasets are also supported, the estimated value is within the range of the training data set.
 * The distribution is uniform.
 */
final class RandomMachine(arff: Arff) extends EstimatorProb {
  private[this] val rnd = RngBase()
      
  /**
   * The weights are not normalized, so their sum varies from call to call.
   */
  override def estimateClassProbRaw(v: Array[Float]): Array[Float] = {
    // TODO: we should use Dirichlet distribution for sake of sampling from uniform simplex
    Array.fill(arff.attrs.last.binSize)(rnd.nextFloat)
  }

  // Member variable `minAndRange` is the tuple of the minimum value of label and its range.
  // It's defined only when regression data set. Otherwise `None`.
  private[this] val minAndRange = if (arff.isRegression) {
    // The label is the last column. With no training lines, min throws while the object is being
    // built.
    val values = arff.valLines.map(_.last)
    val min = values.min
    Some((min, values.max - min))
  } else None

  override def estimate(v: Array[Float]) = {
    if (arff.isRegression) {
      val (min, range) = minAndRange.get
      // With a label min of 2 and max of 7, a draw of 0.4 gives 2 + 0.4 * 5 = 4.
      min + rnd.nextFloat * range
    }
    else probs2label(estimateClassProbRaw(v))
  }
}
