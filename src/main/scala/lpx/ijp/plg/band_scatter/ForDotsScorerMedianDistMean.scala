/*
 * Combines the median-distance scores from A's side and from B's side into one mean, weighted by
 * each set's dot count.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ProcTitlerUtil

class ForDotsScorerMedianDistMean(minDist: Double) extends
ForDotsScorerBase {
  
  override def scoreName = ProcTitlerUtil("medianDistMean",minDist)
  
  private val xToY = new ForDotsScorerMedianDistXToY(minDist)
  private val yToX = new ForDotsScorerMedianDistYToX(minDist) 
   
  def getScore(dotsA: Array[ForDotsLoc], dotsB: Array[ForDotsLoc]) = {
    val scoreA = xToY.getScore(dotsA, dotsB)
    // Both calls get the same argument order, because the Y-to-X scorer swaps the sets internally.
    val scoreB = yToX.getScore(dotsA, dotsB)
    (scoreA * dotsA.length + scoreB * dotsB.length) /
      (dotsA.length + dotsB.length).toDouble;
  }//getScore
}//class
