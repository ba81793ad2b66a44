package lpx.ijp.lib.supl

/**
 * Represents a classifier for ARFF type data.
 */
trait Estimator {
  /**
   * Estimates the label (as Float, it may represents a nominal label)
   * that should be attached to a vector given.
   */
  def estimate(x: Array[Float]): Float

  /**
   * Estimates the labels of the problem data and returns them as an Arff.
   * @param base The data whose last attribute describes the answer.
   * @param problem The data to estimate.
   * @return The estimation of the labels for the problem data.
   */
  def estimateArff(base: Arff, problem: Arff): Arff = new Arff(
    "answer",
    Array(base.attrs.last),
    estimateArffRetArray(problem) map { Array(_) }
  )

  /**
   * Estimates the label of each line of the problem data.
   * @param problem The data to estimate.
   * @return The estimation of the labels for the problem data.
   */
  def estimateArffRetArray(problem: Arff): Array[Float] =
    problem.valLines map { estimate(_) }

  /** Tests this estimator using a test data.
   *  @param test The test data.
   *  @return The results of testing.
   */
  def test(test: Arff): TrainAndTestResult = {
    val estimated = estimateArffRetArray(test)
    // The count is the number of test lines; the array holds the indices of lines whose estimate
    // differs from that line's last value, compared by exact Float equality.
    new TrainAndTestResult(
      estimated.length,
      (for (i <- 0 until estimated.length; if estimated(i) != test.valLines(i).last) yield i).toArray
    )
  }
}
