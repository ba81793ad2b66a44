/*
 * Builds each tree of the forest by handing the Arff, the split scorer and the random generator to
 * a fresh ExtraTreesSingleTreeBuilder.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.DecTree._

final class ExtraTrees(scorer: (CartBuilderBase, Array[Int], Array[Int], Array[Int]) => Float, useBsFixOffBag: Boolean) extends DecForestBuilder(useBsFixOffBag) {
	override def buildSingleTreeFromArff(arff: Arff, popStart: Array[Int], numSelAttr: Int, maxPopInLeaf: Int, rnd: RngBase): Node = {
		new ExtraTreesSingleTreeBuilder(arff, scorer)
			.buildSingleTree(popStart, numSelAttr, maxPopInLeaf, rnd)
	}
}
