/*
 * Sums, over all 256 bins, each bin's count times the binary Shannon entropy of its ux value.
 */
package lpx.ijp.plg.threshold

import ij.process.ImageProcessor

final class FuzzyEntropy(ipMaskOpt: Option[ImageProcessor] = None
                         , stkGlobal:Boolean = true) 
extends Fuzzy("tFe",ipMaskOpt,stkGlobal) {
  
  def fuzzy(hist:Array[Int], u0:Int, u1:Int, t:Int):Float = {
    var e = 0f
    for (i <- 0 to 0xff) {
      e += shannon(ux(i,u0,u1,t)) * hist(i)
    }
    e
  }
  
  private def shannon(x:Float):Float = {
    // 0 and 1 score 0, which avoids log(0); 0.5 gives ln 2 ≈ 0.693.
    if (x > 0f && x < 1f) 
      (-x*math.log(x) - (1f-x)*math.log(1f-x)).toFloat
    else 0f
  }
}
