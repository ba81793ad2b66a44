/*
 * Computes the median-distance score from B's side by calling an X-to-Y scorer with the two dot
 * sets swapped.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

class ForDotsScorerMedianDistYToX(minDist: Double) extends
ForDotsScorerBase {
  
  override def scoreName = ProcTitlerUtil("medianDistYToX",minDist)
  
  private val reverseClass = new ForDotsScorerMedianDistXToY(minDist)
    
  def getScore(dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]) = {
    reverseClass.getScore(dotsB, dotsA)
  }//getScore
}//class
