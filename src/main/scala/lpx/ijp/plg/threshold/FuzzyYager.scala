/*
 * Returns the square root of the count-weighted sum of (x(1-x))² over all 256 bins, where x is
 * each bin's ux value.
 */
package lpx.ijp.plg.threshold

import ij.process.ImageProcessor

final class FuzzyYager(ipMaskOpt: Option[ImageProcessor] = None, stkGlobal:Boolean = true) 
extends Fuzzy("tFy",ipMaskOpt,stkGlobal) {

  def fuzzy(hist:Array[Int], u0:Int, u1:Int, t:Int):Float = yagerWeighted(hist,u0,u1,t)
  
  private def yagerWeighted(hist:Array[Int],u0:Int,u1:Int,t:Int):Float = {
    var sum = 0f
    for (i <- 0 until 256) {
      val x  = ux(i,u0,u1,t)
      // x = 0.5 adds count × 0.0625; x of 0 or 1 adds nothing.
      val x2 = x*(1f-x)
      sum += hist(i).toFloat * x2 * x2
    }
    math.sqrt(sum).toFloat
  }
  
}
