/*
 * Scores two dot sets from both sides by running the balance score from A's side and from B's
 * side, then averaging the two results weighted by each set's dot count.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.ProcTitlerUtil

class ForDotsScorerBalanceMean(
    minDist: Double, 
    equalDots: Boolean,
    rnd: RngBase
  ) extends
ForDotsScorerBase {
  
  override def scoreName = ProcTitlerUtil("balance", minDist, equalDots)
  
  private val xToY = new ForDotsScorerBalanceX(minDist, equalDots, rnd)
  private val yToX = new ForDotsScorerBalanceY(minDist, equalDots, rnd)
   
  def getScore(dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]) = {
    val scoreAtoB = xToY.getScore(dotsA, dotsB)
    // Both scorers get the arguments in the same order, because the Y scorer swaps them itself.
    // For example, 3 A dots scoring 1 and 1 B dot scoring -1 give (3-1)/4 = 0.5.
    val scoreBtoA = yToX.getScore(dotsA, dotsB)
   	(scoreAtoB * dotsA.length + scoreBtoA * dotsB.length) /
      (dotsA.length + dotsB.length).toDouble;
  }//getScore
}//class
