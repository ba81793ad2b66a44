/*
 * Turns an unsupervised forest into a class-probability estimator: each node matched by a labelled
 * line gets a class histogram normalized to sum 1, and estimation adds, per tree, the histogram of
 * the last matched node that has one.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

class DecForestClusteringEstimator(forest: DecForest, hash: collection.Map[DecTree.Node, Array[Float]]) extends EstimatorProb {
  /**
   * Throws if no node got a histogram.
   */
  val nClass = hash.values.head.length

  def estimateClassProbRaw(vector: Array[Float]) = {
    val acc = Array.ofDim[Float](nClass)

    forest.getMatchedNodesArr(vector).foreach { nodes =>
      // Trees with no labelled matched node add nothing.
      nodes.reverse.find(node => hash.isDefinedAt(node)).foreach { labeledTermNode =>
        val vote = hash(labeledTermNode)
        for (i <- 0 until nClass)
          acc(i) += vote(i)
      }
    }

    acc
  }
}
object DecForestClusteringEstimator {
  def mkEstimatorBuilder(arg: String) = {
    val param = DecForestCommon.parseArgToParamClass(arg)
    (arff: Arff) => {
      val arffPlusNeg = arff.toUnsupervised.addRandomDataToSingleClass()
      val df = param.build(arffPlusNeg)
      val nClass = arff.attrs.last.binSize
      val hash = Util.accMap[DecTree.Node, Array[Float]] { acc =>
        arff.valLines foreach { valLine =>
          // The last value of each line is its class index.
          val classIdx = valLine.last.toInt
          df.getMatchedNodesArr(valLine).flatten foreach { node =>
            (acc.getOrElseUpdate(node, Array.ofDim[Float](nClass)))(classIdx) += 1f
          }
        }
      }.toMap

      //normalization
      hash.values foreach { histogram =>
        var sum = 0f
        for (i <- 0 until nClass)
          sum += histogram(i)
        // A node only exists here after one count, so the sum is positive; for example, counts [2,
        // 6] become [0.25, 0.75].
        sum = 1f / sum
        for (i <- 0 until nClass)
          histogram(i) *= sum
      }

      new DecForestClusteringEstimator(df, hash)
    }
  }
}
