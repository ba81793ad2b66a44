package lpx.ijp.lib.supl

/**
 *  A subclass of Estimator that can estimate
 *  probability for each class as well as the label.
 */
trait EstimatorProb extends Estimator {

  /**
   * Returns the value that can be thought as the probability
   * that the vector given will be of the label.
   * The result may not be normalized.
   */
  def estimateClassProbRaw(x: Array[Float]): Array[Float]

  /**
   * {@link #estimateClassProbRaw(float[])} for each line of the test data.
   */
  def estimateClassProbRawArff(arff: Arff): Array[Array[Float]] = (arff.valLines map { estimateClassProbRaw(_) }).toArray

  /**
   * Get the values like {@link #estimateClassProbRaw(float[])} method,
   * then normalize it so that the sum would be 1.0.
   */
  def estimateClassProbNormalized(vector: Array[Float]): Array[Float] = {
    val votes = estimateClassProbRaw(vector)
    // If every vote is zero, the factor is Infinity and each entry becomes NaN. Example: votes [1,
    // 3] give a factor of 0.25 and the result [0.25, 0.75].
    val factor = 1f / votes.sum
    // Scales the array returned by estimateClassProbRaw in place and returns that same array.
    for {
      i <- 0 until votes.length
    } votes(i) *= factor
    votes
  }

  /**
   * Get the probabilities for each label by {@link #estimateClassProbRaw(float[])}
   * method, then return the label which has the highest probability.
   */
  override def estimate(vector: Array[Float]): Float = probs2label(estimateClassProbRaw(vector))

  /**
   * Returns the index of the largest value as a Float. Ties go to the lowest index, and an empty
   * array throws.
   */
  protected def probs2label(probs: Array[Float]): Float =
    (0 until probs.length) maxBy { i => probs(i) }
}
