/*
 * Scores from B to A by running the A-to-B distance scorer with its arguments swapped, using the
 * same minDist floor.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** @see ForDotsScorerDistXToY */
class ForDotsScorerDistYToX(minDist : Double) extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("distYToX", minDist)
	private val reverseClass = new ForDotsScorerDistXToY(minDist)
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) : Double = {
		reverseClass.getScore(dotsB, dotsA)
	}
}
