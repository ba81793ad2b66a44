package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/**
 * == J. N. Kapur, P. K. Sahoo, A. K. C. Wong (1985) ==
 * J. N. Kapur, P. K. Sahoo, A. K. C. Wong, "A New Method for Gray-Level Picture Thresholding Using the Entropy of the Histogram,” 
 * Computer Vision, Graphics and Image Processing, Vol. 29, pp. 273-285, (1985).
 * 
 */
final class EntropyKapur(ipMaskOpt:Option[ImageProcessor]=None,stkGlobal:Boolean=true) 
extends ThrMaker("tEk",ipMaskOpt,stkGlobal) {
  
  def getThr(ist:ImageStack):Thr = hists2thr(buildHists(ist),hist2thrInt)
  
  private def hist2thrInt(h:Histogram):Int = {
    val prob = new ProbabilityHistogram(h).bins
    val pt = new Array[Float](256)
    val f  = new Array[Float](256)
    pt(0)  = prob(0)
    for(i <- 1 until 256) pt(i) = pt(i-1) + prob(i)
    var t = 0
    for (i <- 0 until 256) {
      var hb = 0f
      var hw = 0f
      for (j <- 0 until 256)
        // Bins up to i are normalised by the lower class mass pt(i), and the rest by the upper
        // mass 1-pt(i).
        if (j <= i)  hb += entropy(prob, j, pt(i))
        else         hw += entropy(prob, j, 1f-pt(i))
      f(i) = hb + hw
      // Bin 0 is the starting value, so a later bin wins only if it is strictly larger. Ties keep
      // the earliest bin.
      if (i > 0 && f(i) > f(t)) t = i
    }
    t 
  }

  private def entropy(prob:Array[Float], a:Int, p:Float):Float = {
    if (prob(a) > 0f && p > 0f) { val x = prob(a) / p ; (-x*math.log(x)).toFloat }
    else 0f
  }
}
