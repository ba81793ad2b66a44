package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

/** Mean of distances between closest neighbour in B to each dot in A.
  * If more dots in A than B, penalty score.
  * If the score is 0, then every dot of A is on top of every dot of B, which is highly unlikely.
  * Minimum score limited, to take into account limit of resolution.
  */
class ForDotsScorerDistXToY(minDist : Double) extends ForDotsScorerBase {
	def scoreName = ProcTitlerUtil("distXToY", minDist)
	def getScore(dotsA : Array[ForDotsLoc], dotsB : Array[ForDotsLoc]) = {
		var acc = 0.0
		for (dotA <- dotsA) {
			// Each term is clamped to at least minDist, so the mean is never below minDist.
			acc += (dotA nearestDistTo dotsB) max minDist
		}
		
		// An empty dotsA gives 0.0 / 0, which is NaN.
		acc / dotsA.size
	}
}
