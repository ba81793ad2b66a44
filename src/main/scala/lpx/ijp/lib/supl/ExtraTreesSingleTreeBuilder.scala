/*
 * Grows one decision tree by recursively splitting a population of row indices into valLines. At
 * each node that isTerminal does not settle, a random set of attributes gets one random cut each,
 * and the scorer rates the resulting halves. The best cut becomes a branch and both halves
 * recurse; if no cut separates the rows, the node becomes a leaf.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

import scala.collection.mutable.ArrayBuffer

final class ExtraTreesSingleTreeBuilder(arff: Arff, scorer: (CartBuilderBase, Array[Int], Array[Int], Array[Int]) => Float) extends CartBuilderBase {
	override val isRegression: Boolean = arff.isRegression
	override val valLines: Array[Array[Float]] = arff.valLines
	override val (responseVars, responseVarsInt): (Array[Float], Array[Int]) = CartUtil.createResponseVars(arff)
	/**
	 * The last attribute is the response, so only the attributes before it are split candidates.
	 */
	override val numDim: Int = arff.attrsSize - 1
	override val numLabel: Int = arff.attrs.last.binSize

	/** @return (score, split val, popLeft, popRight) */
	private def trySplitNumericAttr(attrIdx: Int, pop: Array[Int], rnd: RngBase): (Float, Float, Array[Int], Array[Int]) = {
		var minVal = Float.MaxValue
		var maxVal = Float.MinValue
		for (p <- pop) {
			val v = valLines(p)(attrIdx)
			if (v < minVal) minVal = v
			if (v > maxVal) maxVal = v
		}

		// When all rows share one value, no cut can separate them. Float.MinValue marks the try as
		// unusable, because the caller keeps only scores strictly above it.
		if (maxVal - minVal == 0) (Float.MinValue, -1, null, null)
		else {
			val popL, popR = ArrayBuffer[Int]()

			// The cut is uniform in [min, max), e.g. min 2, max 6, draw 0.25 gives 3. A draw of 0
			// puts the cut at min and empties popL.
			val splitVal = rnd.nextFloat * (maxVal - minVal) + minVal
			for (popIdx <- pop)
				if (valLines(popIdx)(attrIdx) < splitVal)
					popL += popIdx
				else
					popR += popIdx

			if (popL.isEmpty || popR.isEmpty) (Float.MinValue, -1, null, null)
			else {
				val arrPopL = popL.toArray
				val arrPopR = popR.toArray
				val score = scorer(this, pop, arrPopL, arrPopR)
				(score, splitVal, arrPopL, arrPopR)
			}
		}
	}

	/** @return (score, split val, popLeft, popRight) */
	private def trySplitNominalAttr(attrIdx: Int, pop: Array[Int], rnd: RngBase): (Float, Float, Array[Int], Array[Int]) = {
		// These are the distinct nominal codes present in this population; fewer than two means
		// there is no split.
		val hash = pop.map(p => valLines(p)(attrIdx).toInt).toSet
		val size = hash.size

		if (size <= 1) (Float.MinValue, -1, null, null)
		else {
			// One present code goes left and all others go right. For example, with codes {1, 3,
			// 5} and 3 chosen, only the rows with 3 go left, so both sides are nonempty.
			val splitVal = hash.toArray.apply(rnd.nextInt(size))
			val (popL, popR) = Util.accArr((left: ArrayBuffer[Int], right: ArrayBuffer[Int]) =>
				for (popIdx <- pop)
					if (valLines(popIdx)(attrIdx).toInt == splitVal)
						left += popIdx
					else
						right += popIdx
			)
			val score = scorer(this, pop, popL, popR)
			(score, splitVal, popL, popR)
		}
	}

	import DecTree._

	def buildSingleTree(popStart: Array[Int], numSelAttr: Int, maxPopInLeaf: Int, rnd: RngBase): DecTree.Node = {
		def rec(pop: Array[Int]): Node = {
			// Child populations are never empty, so this can fail only on an empty popStart.
			assert(pop.nonEmpty, "internal error: empty pop")

			isTerminal(pop, maxPopInLeaf) match {
				case Some(node) => node
				case None =>

					var bestScore = Float.MinValue
					var bestAttr = -1
					var bestSplitVal = -1.0f
					var bestPopL, bestPopR = Array[Int]()

					for (tryAttrIdx <- rnd.pickIdx(numDim, numSelAttr)) {
						val (score, splitVal, popL, popR) = if (arff.attrs(tryAttrIdx).isNominal) trySplitNominalAttr(tryAttrIdx, pop, rnd) else trySplitNumericAttr(tryAttrIdx, pop, rnd)
						// Ties keep the earlier attribute, and sentinel scores never win.
						if (score > bestScore) {
							bestScore = score
							bestAttr = tryAttrIdx
							bestSplitVal = splitVal
							bestPopL = popL
							bestPopR = popR
						}
					}

					if (bestAttr == -1) createLeafFromPop(pop, allSame = false) //no tried attribute gave a usable split
					else {
						val nodeLeft = rec(bestPopL)
						val nodeRight = rec(bestPopR)
						if (arff.attrs(bestAttr).isNominal)
							// Nominal codes are carried as floats; toInt recovers the code that
							// was sent left.
							new BranchNominal(bestAttr, bestSplitVal.toInt, nodeLeft, nodeRight)
						else
							new BranchNumeric(bestAttr, bestSplitVal, nodeLeft, nodeRight)
					}
			}
		}

		rec(popStart)
	}

}
