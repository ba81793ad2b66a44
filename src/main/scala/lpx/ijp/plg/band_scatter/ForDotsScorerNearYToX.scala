/*
 * Gives the fraction of B dots within nearDist of some A dot, by running the A-to-B counter with
 * the arrays swapped.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** @see ForDotsScorerNearXToY */
class ForDotsScorerNearYToX(nearDist : Double) extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("nearYToX", nearDist)
	private val reverseClass = new ForDotsScorerNearXToY(nearDist)
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) =
		reverseClass.getScore(dotsB, dotsA)
}
