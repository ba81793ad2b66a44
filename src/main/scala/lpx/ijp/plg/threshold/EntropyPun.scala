package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/**
 * == T. Pun (1980) ==
 * T. Pun, "Entropic Thresholding, A New Approach,” 
 * Computer Graphics and Image Processing, Vol. 16, pp.210-239 (1980).
 * 
 * Improved and corrected by: J.-C. Yen, F.-J. Chang, S. Chang (1995)
 * J.-C. Yen, F.-J. Chang, S. Chang, "A New Criterion for Automatic Multilevel Thresholding,” 
 * IEEE Trans. on Image Processing, Vol. 4, No. 3, pp. 370-378, (1995).
 * 
 */
final class EntropyPun(ipMaskOpt:Option[ImageProcessor]=None,stkGlobal:Boolean=true) 
extends ThrMaker("tEp",ipMaskOpt,stkGlobal) {
  
  def getThr(ist:ImageStack):Thr = hists2thr(buildHists(ist),hist2thrInt)
  
  private def hist2thrInt(h:Histogram):Int = {
    val prob = new ProbabilityHistogram(h).bins
    val hts  = new Array[Float](256)
    val pt   = new Array[Float](256)
    val f    = new Array[Float](256)
    var ht0  = entropy(prob,0)
    hts(0)   = ht0
    pt(0)    = prob(0)
    for (i <- 1 until 256) {
      pt(i) = pt(i-1) + prob(i)
      val x = entropy(prob,i)
      hts(i) = hts(i-1) + x
      // After the loop, ht0 holds the entropy of the whole histogram, which equals hts(255).
      ht0 += x
    }
    var t = 0
    // Stops at 254 so that maxFromT always has bin i+1 to start from.
    for (i <- 0 to 254) {
      val to   = maxToT(prob,i)
      val from = maxFromT(prob,i)
      // A split where either side has no mass has a zero peak on that side, so it scores 0 rather
      // than dividing by flog of zero.
      if (to > 0 && from > 0) {
        val x = hts(i)/ht0 * flog(pt(i))/flog(to)
        val y = (1f-hts(i)/ht0)
        val z = flog(1f-pt(i))/flog(from)
        f(i) = x + y*z 
      } else f(i) = 0f
      if (i > 0 && f(i) > f(t)) t = i
    }
    t
  }
  
  private def entropy(p:Array[Float],a:Int):Float = 
    if (p(a) > 0f) -(p(a) * math.log(p(a))).toFloat else 0f
  
  private def flog(x:Float):Float = 
    if (x <= 0f) 0f else math.log(x.toDouble).toFloat
  
  private def maxToT(p:Array[Float],i:Int):Float = {
    var x = p(0)
    for (j <- 1 to i) if (x < p(j)) x = p(j)
    x
  }
  
  private def maxFromT(p:Array[Float],i:Int):Float = {
    var x = p(i+1)
    for (j <- (i+2) to 0xff) if (x < p(j)) x = p(j)
    x
  }
}
