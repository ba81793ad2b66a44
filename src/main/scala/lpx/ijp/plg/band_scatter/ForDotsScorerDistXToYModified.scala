/*
 * Averages, over the points blobToDot derives from A, the unclamped distance to the nearest point
 * derived from B.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** @see ForDotsScorerDistXToY */
object ForDotsScorerDistXToYModified extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("distXToYModified")
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) : Double = {
		val peaksA = ForDotsScorer.blobToDot(dotsA)
		val peaksB = ForDotsScorer.blobToDot(dotsB)
		
		var acc = 0.0
		// With no B points, acc stays 0, so the score is 0 whenever peaksA is non-empty.
		if (!peaksB.isEmpty)
			for (peakA <- peaksA) {
				acc += peakA nearestDistTo peaksB
			}
		
		acc / peaksA.size
	}
}
