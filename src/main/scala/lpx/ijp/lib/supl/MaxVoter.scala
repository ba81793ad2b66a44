package lpx.ijp.lib.supl

/**
 * The MaxVoter gives every class a fixed probability equal to its
 * relative frequency in the training data, regardless of the input vector.
 */
class MaxVoter(arff: Arff) extends EstimatorProb {
  require(!arff.isRegression, "regression not supported")

  private[this] val nClass = arff.attrs.last.binSize
  private[this] val probs = {
    val arr = Array.ofDim[Float](nClass)
    arff.valLines.foreach { vl =>
      // The last value of each line is the class index and must lie in 0 until nClass.
      arr(vl.last.toInt) += 1
    }

    // Normalize
    val factor = 1.0f / arff.dataSize
    Range(0, nClass).foreach { i =>
      arr(i) *= factor
    }

    arr
  }

  def estimateClassProbRaw(vector: Array[Float]) = probs
}
