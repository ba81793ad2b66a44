/*
 * Builds a forest of randomized axis-aligned split trees from data whose last attribute is left
 * out. The user settings are first turned into concrete counts. Per-tree sample sets and random
 * streams are then drawn one after another from the shared generator, and the trees are grown in
 * parallel. Each tree splits its population recursively, testing a random subset of attributes
 * with a split value midway between two sampled values. It stops when a population fits in a leaf
 * or no attribute gives a split with both sides non-empty.
 */
package lpx.ijp.lib.cluster

import scala.collection.mutable.ArrayBuffer
import scala.math.max
import scala.math.min
import scala.math.round
import scala.math.sqrt
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.Bootstrap

final case class OrthoForestParams(
  nTrees: Int,
  nFeaturesGiven: Double,
  maxPopInLeafGiven: Double,
  bootstrap: Boolean) {
  private val rndMother = RngBase()
  def mkForest(arff: Arff): OrthoForest = {
    val nDim = arff.attrsSize - 1
    val nSample = arff.dataSize
    val nFeaturesTry =
      // A negative value means the rounded square root of nDim, below 1 a fraction of nDim, and
      // otherwise an absolute count, always kept between 1 and nDim. With nDim 10 this gives 3, 5
      // for 0.5 and 10 for 20.
      if (nFeaturesGiven < 0) max(min(round(sqrt(nDim)).toInt, nDim), 1)
      else if (nFeaturesGiven < 1) max(min(round(nFeaturesGiven * nDim).toInt, nDim), 1)
      else max(min(round(nFeaturesGiven).toInt, nDim), 1)
    val maxPopInLeaf =
      // Same three modes as above, applied to the sample count: with 100 samples, -1 gives 10,
      // 0.05 gives 5 and 1.0 gives 1.
      if (maxPopInLeafGiven < 0) max(min(round(sqrt(nSample)).toInt, nSample), 1)
      else if (maxPopInLeafGiven < 1) max(min(round(nSample * maxPopInLeafGiven).toInt, nSample), 1)
      else max(min(round(maxPopInLeafGiven).toInt, nSample), 1)
    val bootstrapHdl = new Bootstrap(arff.dataSize)
    // drawn sequentially so that the random streams do not depend on thread scheduling
    val startPopIdxAndRndArr: Array[(Array[Int], RngBase)] = {
      for (i <- 0 until nTrees) yield {
        val startPopIdxs =
          if (bootstrap) bootstrapHdl.getNextIdx(rndMother) else Array.range(0, arff.dataSize)
        val rnd = rndMother.create
        (startPopIdxs, rnd)
      }
    }.toArray
    val trees =
      for (i <- (0 until nTrees).par) yield {
        val (startPopIdxs, rnd) = startPopIdxAndRndArr(i)
        mkTree(arff, startPopIdxs, nDim, maxPopInLeaf, nFeaturesTry, rnd)
      }
    new OrthoForest(trees.toArray, nDim)
  }

  private def mkTree(
    arff: Arff,
    startPopIdxs: Array[Int],
    nDim: Int,
    maxPopInLeaf: Int,
    nFeaturesTry: Int,
    rnd: RngBase): OrthoForestTree = {
    val leaves = ArrayBuffer[OrthoForestLeaf]()
    val valLines = arff.valLines
    def mkPrototypeVector(popIdxs: Array[Int]) = {
      val acc = Array.ofDim[Float](nDim)
      for (idx <- popIdxs) {
        val src = valLines(idx)
        for (j <- 0 until nDim)
          acc(j) += src(j)
      }
      val factor = 1.0f / popIdxs.length
      for (j <- 0 until nDim)
        acc(j) *= factor
      acc
    }
    def rec(popIdxs: Array[Int]): OrthoForestNode = {
      assert(!popIdxs.isEmpty, "internal error: empty popIdxs")
      val node =
        if (popIdxs.length <= maxPopInLeaf) {
          // population small enough: make a leaf
          new OrthoForestLeaf(mkPrototypeVector(popIdxs), leaves.size)
        } else {
          val (attrIdx, splitVal, popLeft, popRight) = searchSplit(popIdxs)
          if (attrIdx == -1) {
            // no valid split found: make a leaf
            new OrthoForestLeaf(mkPrototypeVector(popIdxs), leaves.size)
          } else {
            new OrthoForestBranch(attrIdx, splitVal, rec(popLeft), rec(popRight))
          }
        }
      node match {
        case leaf: OrthoForestLeaf =>
          // Each leaf is appended right after it is created, with nothing built in between, so its
          // id equals its index in leaves and getLeaf can find it.
          leaves += leaf
        case _ =>
          ; // NOP
      }
      node
    }
    def searchSplit(popIdxs: Array[Int]): (Int, Float, Array[Int], Array[Int]) = {
      var bestScore = Float.MinValue
      var bestAttr = -1
      var bestSplitVal = -1.0f
      var bestPopLeft: Array[Int] = null
      var bestPopRight: Array[Int] = null
      def trySplit(tryAttrIdx: Int) = {
        var minVal = Float.MaxValue
        var maxVal = Float.MinValue
        for (pi <- popIdxs) {
          val v = valLines(pi)(tryAttrIdx)
          if (minVal > v) minVal = v
          if (maxVal < v) maxVal = v
        }
        val range = maxVal - minVal
        if (range != 0.0f) {
          val selTwoIdx = rnd.pickIdx(popIdxs.length, 2)
          val splitVal = 0.5f * (valLines(popIdxs(selTwoIdx(0)))(tryAttrIdx) + valLines(popIdxs(selTwoIdx(1)))(tryAttrIdx))
          // probably valid split is found
          val popL = new ArrayBuffer[Int]()
          val popR = new ArrayBuffer[Int]()
          var near = Float.MaxValue
          for (pi <- popIdxs) {
            val value = valLines(pi)(tryAttrIdx)
            val diffAbs = {
              val diff = splitVal - value
              // Values below the split go left and the rest go right, matching OrthoForestBranch's
              // routing; near tracks the smallest distance from any value to the split.
              if (diff > 0) { popL += pi; diff }
              else { popR += pi; -diff }
            }
            if (diffAbs < near) near = diffAbs
          }
          // The score is minus near relative to range, which stays within -0.5..0 because the
          // split lies between min and max. The largest score wins, so for values 0,1,9,10 a split
          // at 0.5 (score -0.05) beats one at 5 (score -0.4).
          if (popL.nonEmpty && popR.nonEmpty) {
            // strictly valid split is found
            val score = - (near / range)
            (score, splitVal, popL.toArray, popR.toArray)
          } else (
            Float.MinValue, -1.0f, null, null) // invalid split
        } else (
          Float.MinValue, -1.0f, null, null) // invalid split
      }
      for (tryAttrIdx <- rnd.pickIdx(nDim, nFeaturesTry)) {
        val (score, splitVal, popLeft, popRight) = trySplit(tryAttrIdx)
        if (score > bestScore) {
          bestScore = score
          bestAttr = tryAttrIdx
          bestSplitVal = splitVal
          bestPopLeft = popLeft
          bestPopRight = popRight
        }
      }
      (bestAttr, bestSplitVal, bestPopLeft, bestPopRight)
    }
    val root = rec(startPopIdxs)
    new OrthoForestTree(root, leaves.toArray)
  }

}
