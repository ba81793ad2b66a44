/*
 * Yields the share of all dots in A and B whose nearest dot in the other set lies within nearDist.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** @see ForDotsScorerNearXToY */
class ForDotsScorerNearMean(nearDist : Double) extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("nearMean", nearDist)
	private val xToY = new ForDotsScorerNearXToY(nearDist)
	private val yToX = new ForDotsScorerNearYToX(nearDist)
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) = {
		val scoreA = xToY.getScore(dotsA, dotsB)
		// For example, 3 of 4 A dots near and 1 of 2 B dots near give (3+1)/6 ≈ 0.67.
		val scoreB = yToX.getScore(dotsA, dotsB)
		(scoreA * dotsA.size + scoreB * dotsB.size) / (dotsA.size + dotsB.size)
	}
}
