/*
 * Trains a forest, then counts, for every node reached in any tree, the classes of the training
 * vectors passing through it, and scales each node's counts to sum to one.
 */
package lpx.ijp.lib.cluster

import collection.mutable.HashMap
import lpx.ijp.lib.Util.accMap
import lpx.ijp.lib.supl.Arff

object OrthoForestEstimatorUtil {
  def mkEstimatorBuilder( arg: String ): Arff => OrthoForestEstimator = {
    val params = OrthoForestUtil.parseArg( arg )
    arff => {
      val orthoForest = params.mkForest( arff )
      val nClass = arff.attrs.last.binSize
      val hash = accMap{ acc: HashMap[ OrthoForestNode, Array[ Float ] ] =>
        for ( valLine <- arff.valLines ) {
          val classIdx = valLine.last.toInt
          for ( nodes <- orthoForest.getMatchedNodesArr( valLine ); node <- nodes ) {
            acc.getOrElseUpdate( node, Array.ofDim( nClass ) )( classIdx ) += 1.0f
          }
        }
      }.toMap
      // The map's arrays are the same objects filled above, so scaling them in place updates the
      // histograms handed to the estimator.
      for ( histogram <- hash.values ) {
        var sum = 0.0f
        for ( i <- 0 until nClass )
          sum += histogram( i )
        val factor = 1.0f / sum
        for ( i <- 0 until nClass )
          histogram( i ) *= factor
      }
      new OrthoForestEstimator( orthoForest, hash )
    }
  }
}
