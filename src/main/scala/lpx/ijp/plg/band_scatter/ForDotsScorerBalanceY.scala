/*
 * Computes the balance score from B's side by passing the dot sets to a balanceX scorer in swapped
 * order, so each B dot is compared against the A dots.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.ProcTitlerUtil

class ForDotsScorerBalanceY(
    minDist: Double, 
    equalDots: Boolean,   
    rnd: RngBase
  ) extends
ForDotsScorerBase {
  
  override def scoreName = ProcTitlerUtil("balanceY", minDist, equalDots)
  
  private val reverseClass = new ForDotsScorerBalanceX(minDist, equalDots, rnd)
  
  def getScore(dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]) = {
    reverseClass.getScore(dotsB, dotsA)
  }//getScore
}//class
