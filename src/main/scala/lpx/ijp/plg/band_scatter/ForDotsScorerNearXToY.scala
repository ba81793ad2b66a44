package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** Goes through every dot in A, count 1 if the nearest dot in B is within nearDist,
  * else count 0. Return the mean of the counts. */
class ForDotsScorerNearXToY(nearDist : Double) extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("nearXToY", nearDist)
	/**
	 * The result is a fraction in [0, 1], and a distance equal to nearDist counts. Three near dots
	 * out of four give 0.75.
	 */
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) =
		(dotsA count { x => x.nearestDistTo(dotsB) <= nearDist }).toDouble / dotsA.size
}
