/*
 * Grows one randomized CART tree. At each node, a random subset of attributes is tried and the
 * best-scoring split is kept, and both sides are grown recursively. Growth stops when isTerminal
 * yields a node or when no split is found.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.DecTree.{BranchNominal, BranchNumeric, Node}

final class RandomForestSingleTreeBuilder(
  arff: Arff,
  scorer: CartBuilderBase.ScorerFun
) extends Cart(
  arff, scorer
)
{
  /** Search best splitting using randomly picked attributes.
    */
  private def searchSplitByRandom(
    pop: Array[Int],
    numSelAttr: Int,
    rnd: RngBase,
  ): (Int, Float, Array[Int], Array[Int])= {
    var bestScore = Float.MinValue
    var bestAttr = -1
    var bestSplitVal = -1f
    var bestPopLeft  = Array.empty[Int]
    var bestPopRight = Array.empty[Int]

    for {
      // numSelAttr indices are drawn by rnd; bestScore is passed so that each search knows the
      // score to beat.
      attrIdx <- rnd.pickIdx(numDim, numSelAttr)
    } {
      val (score, splitVal, popLeft, popRight) =
        if (dimAttrs(attrIdx).isNominal) {
          searchSplitNominalAttr(attrIdx, pop, bestScore)
        } else {
          searchSplitNumericAttr(attrIdx, pop, bestScore)
        }
      // Ties keep the earlier attribute; if nothing beats Float.MinValue, bestAttr stays -1.
      if (score > bestScore) {
        bestScore    = score
        bestAttr     = attrIdx
        bestSplitVal = splitVal
        bestPopLeft  = popLeft
        bestPopRight = popRight
      }
    }
    (bestAttr, bestSplitVal, bestPopLeft, bestPopRight)
  }

  private def rec(
    pop: Array[Int], numSelAttr: Int, maxPopInLeaf: Int, rnd: RngBase
  )
  : Node = {
    require(pop.nonEmpty, "internal error: empty pop")

    isTerminal(pop, maxPopInLeaf) match {
      case Some(node) => node
      case None =>
        val (attr, splitVal, popLeft, popRight) =
          searchSplitByRandom(pop, numSelAttr, rnd)
        // -1 means no candidate split was chosen, so the whole population becomes a leaf.
        if (attr == -1) {
          createLeafFromPop(pop, allSame = false)
        } else {
          val nodeLeft = rec(popLeft, numSelAttr, maxPopInLeaf, rnd)
          val nodeRight = rec(popRight, numSelAttr, maxPopInLeaf, rnd)
          if (dimAttrs(attr).isNominal) {
            // A nominal split value is stored as an Int category index.
            new BranchNominal(
              attr, splitVal.toInt, nodeLeft, nodeRight
            )
          } else {
            new BranchNumeric(
              attr, splitVal, nodeLeft, nodeRight
            )
          }
        }
    }
  }

  def buildSingleTree(popStart: Array[Int], numSelAttr: Int, maxPopInLeaf: Int, rnd: RngBase)
  : DecTree.Node = {
    rec(popStart, numSelAttr, maxPopInLeaf, rnd)
  }


}
