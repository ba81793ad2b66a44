package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.{Median, ProcTitlerUtil}

/** Median of distances between closest neighbour in B to each dot in A.
  * If more dots in A than B, penalty score.
  * If the score is 0, then every dot of A is on top of every dot of B, which is highly unlikely.
  * Minimum score limited, to take into account limit of resolution.
  */
class ForDotsScorerMedianDistXToY(minDist : Double) extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("medianDistXToY", minDist)
	/**
	 * Being a median, a single far outlier in A barely moves this score.
	 */
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) = {
		// Flooring each distance at minDist keeps the median at or above minDist.
		val dists = for (dotA <- dotsA) yield (dotA nearestDistTo dotsB) max minDist
		Median byModifind dists
	}
}
