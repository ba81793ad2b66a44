/*
 * Gives the same size-weighted blend, built from the Modified directional scores, which apply no
 * minDist floor.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** @see ForDotsScorerDistXToY */
object ForDotsScorerDistModifiedMean extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("distModifiedMean")
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) = {
		val scoreA = ForDotsScorerDistXToYModified.getScore(dotsA, dotsB)
		// The weights are the raw array sizes, not the number of points blobToDot returns.
		val scoreB = ForDotsScorerDistYToXModified.getScore(dotsA, dotsB)
		(scoreA * dotsA.size + scoreB * dotsB.size) / (dotsA.size + dotsB.size)
	}
}
