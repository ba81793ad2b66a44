/*
 * Scores B against A by calling the Modified A-to-B scorer with the two arrays swapped.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** @see ForDotsScorerDistXToY */
object ForDotsScorerDistYToXModified extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("distYToXModified")
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) = 
		ForDotsScorerDistXToYModified.getScore(dotsB, dotsA)
}
