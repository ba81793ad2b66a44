package lpx.ijp.lib.supl

final class PrototypeBaseEstimator(
  scaler: Scaler,
  prototypes: Array[Array[Float]],
  // [#prototypes x #classes]
  // Estimated probabilities of classes (sum up to 1) within each prototype.
  // Such a prototype table may come from [[PrototypeBase.mkEstimator]].
  probs: Array[Array[Float]],
) extends EstimatorProb
{
  /**
   * Dimension comes from the first prototype, so an empty prototype array throws at construction.
   */
  private val nDim = prototypes(0).size

  def estimateClassProbRaw(vectorNotScaled: Array[Float]): Array[Float] = {
    val vect = scaler.applyTo(vectorNotScaled)
    var nearPrototypeIdx = 0
    var bestDistSq = Float.MaxValue
    for {
      (prototype, idx) <- prototypes.zipWithIndex
    } {
      var distSq = 0f
      for (j <- 0 until nDim) {
        val diff = vect(j) - prototype(j)
        distSq += diff * diff
      }
      if (distSq < bestDistSq) {
        nearPrototypeIdx = idx
        bestDistSq = distSq
      }
    }
    // Returns the stored row itself, so a caller that changes it changes the estimator.
    probs(nearPrototypeIdx)
  }
}
