/*
 * Plugs a per-tree builder into DecForestBuilder, so each tree is grown by a new
 * RandomForestSingleTreeBuilder over the given data and scorer.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.CartBuilderBase.ScorerFun
import lpx.ijp.lib.supl.DecTree.Node

final class RandomForest(scorer: ScorerFun, useBsFixOffBag:Boolean)
    extends DecForestBuilder(useBsFixOffBag)
{

  override def buildSingleTreeFromArff(arff: Arff, popStart: Array[Int], numSelAttr: Int, maxPopInLeaf: Int, rnd: RngBase)
  : Node = {
    val builder = new RandomForestSingleTreeBuilder(arff, scorer)
    builder.buildSingleTree(popStart, numSelAttr, maxPopInLeaf, rnd)
  }
}
