/*
 * Maps an unscaled vector to a per-leaf array: it scales the vector with the tree's scaler,
 * descends the tree to a leaf, and returns that leaf's hash entry or, if there is none, the entry
 * of the nearest leaf that has one.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.supl.EstimatorProb

final class EvolvTreeEstimator(
    etree: EvolvTree
  , hash: scala.collection.Map[EvolvTreeNode, Array[Float]]
  ) extends EstimatorProb {

  def estimateClassProbRaw(vectorNotScaled: Array[Float]): Array[Float] = {
    val vectorScaled = etree.scaler.applyTo(vectorNotScaled)
    val bmu: EvolvTreeNode = etree.findBmu(vectorScaled, false)
    if (hash.isDefinedAt(bmu))
      // The stored array itself is returned, not a copy.
      hash(bmu)
    else {
      var bestNode: Option[EvolvTreeNode] = None
      var bestDistSq: Float = Float.MaxValue
      for( n <- hash.keys) {
        val distSq: Float = n.distanceSqTo(vectorScaled)
        if (distSq < bestDistSq) {
          bestDistSq = distSq
          bestNode = Some(n)
        }
      }
      hash(bestNode.get)
    }
  }
}
