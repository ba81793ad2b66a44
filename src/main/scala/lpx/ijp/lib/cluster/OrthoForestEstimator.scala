/*
 * Class-probability estimator: each tree contributes the normalized class histogram of one node on
 * the vector's path, and these are summed without dividing, so the entries add up to the number of
 * trees that voted.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.supl.EstimatorProb

final class OrthoForestEstimator(
    forest: OrthoForest, hash: collection.Map[ OrthoForestNode, Array[ Float ] ]
    ) extends EstimatorProb {
  private val nClass = hash.values.head.length
  override def estimateClassProbRaw( vector: Array[ Float ] ) = {
    val acc = Array.ofDim[ Float ]( nClass )
    for ( nodes <- forest.getMatchedNodesArr( vector ) ) {
      // vote with the deepest matched node that has a class histogram
      for ( labeledTermNode <- nodes.reverse.find( hash.isDefinedAt ) ) {
        val vote = hash( labeledTermNode )
        for ( i <- 0 until nClass )
          acc( i ) += vote( i )
      }
    }
    acc
  }
}
