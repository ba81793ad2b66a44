/*
 * Runs every candidate quantizer on the same vectors and keeps the prototypes with the lowest mean
 * Euclidean error.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.supl.DistanceEuclidean

/** returns the result with the smallest err among basalQuantizers */
final class VectorQuantizerBogoOptimizer(
    basalQuantizers: Array[VectorQuantizerBase]) extends VectorQuantizerBase {
  // At least one candidate is required so that a result can be chosen.
  assert(basalQuantizers.size >= 1, "basalQuantizers.size must be >= 1")
  def getPrototypeVectors(vectors: Array[Array[Float]]) = {
    var bestPrototypes: Array[Array[Float]] = null
    var bestErr = Float.MaxValue
    for (bq <- basalQuantizers) {
      val prototypes = bq.getPrototypeVectors(vectors)
      val err = DistanceEuclidean.meanErr(prototypes, vectors)
      // The strict comparison keeps the earlier candidate on ties; for errors 3.2, 2.5 and 2.5,
      // the second candidate wins.
      if (err < bestErr) {
        bestPrototypes = prototypes
        bestErr = err
      }
    }
    bestPrototypes
  }
}
