/*
 * Combines the minDist-clamped mean nearest distances in both directions, A to B and B to A,
 * weighting each by its own set's dot count.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** @see ForDotsScorerDistXToY */
class ForDotsScorerDistMean(minDist : Double) extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("distMean", minDist)
	private val xToY = new ForDotsScorerDistXToY(minDist)
	private val yToX = new ForDotsScorerDistYToX(minDist)
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) : Double = {
		val scoreA = xToY.getScore(dotsA, dotsB)
		// For example, 2 A dots scoring 3 and 6 B dots scoring 1 give (6+6)/8 = 1.5.
		val scoreB = yToX.getScore(dotsA, dotsB)
		(scoreA * dotsA.size + scoreB * dotsB.size) / (dotsA.size + dotsB.size)
	}
}
