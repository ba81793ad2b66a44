package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.ProcTitlerUtil

/**
 * Makes sure that the A dots are equally well dispersed between B dots.
 * in contrast to median dist scoring, which is satisfied if all
 * points are at median distance to the nearest other point.
 */
class ForDotsScorerBalanceX(minDist: Double, equalDots: Boolean, rnd: RngBase) extends
ForDotsScorerBase {
  
  override def scoreName = ProcTitlerUtil("balanceX", minDist, equalDots)
  
  def getScore(dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]): Double = {
    // With equalDots, one side is randomly sampled so A has one more dot than B, because each A
    // dot is compared against the other A dots.
    if (equalDots && dotsA.length - 1 != dotsB.length) {
      if (dotsA.length - 1 > dotsB.length) {
        getScore(rnd.pickSamples(dotsA, dotsB.length + 1), dotsB)
      } else {
        getScore(dotsA, rnd.pickSamples(dotsB, dotsA.length - 1))
      }//else
    } else {
      var count = 0;
      var pos = 0
      while (pos < dotsA.length) {
        val dotA = dotsA(pos)
        
        // Removes every dot equal to dotA, not only the current one.
        val dotsAcomplement = dotsA.filterNot(_ == dotA)
        //predicament when there is only a single dot in dotsA
        if (dotsAcomplement.isEmpty) return 0d;
        
        val distToAs = dotA.nearestDistTo(dotsAcomplement).max(minDist)
        val distToBs = dotA.nearestDistTo(dotsB).max(minDist)
    		if (distToAs > distToBs) {
    			count += 1
        } else if (distToAs < distToBs) {    
        	count -= 1
        }//if else
    		pos += 1
      }//while
      // Each dot votes +1, -1 or 0, so the result lies in [-1, 1].
      count / dotsA.length.toDouble	   
    }//else    
  }//getScore
}//class
