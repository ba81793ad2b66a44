package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/**
 * == J. Johannsen, J. Bille (1982) ==
 * J. Johannsen, J. Bille, "A Threhsolding Algorithm Based on the Utilization of Entropy Measures,” 
 * Digital Image Processing and Analysis: Human and Electronic Pespectives, Eds. S. Levialdi, L. Uhr, and J. K. Audurier, 
 * Vol. 1, Berlin: Springer Verlag, pp. 133-141, (1982).
 * 
 */
final class EntropyJohannsen(ipMaskOpt:Option[ImageProcessor]=None,stkGlobal:Boolean=true) 
extends ThrMaker("tEj",ipMaskOpt,stkGlobal) {

  def getThr(ist:ImageStack):Thr = hists2thr(buildHists(ist),hist2thrInt)
  
  private def hist2thrInt(h:Histogram):Int = {
    val prob = new ProbabilityHistogram(h).bins
    val pt = new Array[Float](256)
    val f  = new Array[Float](256)
    val pq = new Array[Float](256)
    pt(0) = prob(0)
    pq(0) = 1f - pt(0)
    for (i <- 1 until 256) {
      pt(i) = pt(i - 1) + prob(i)
      // For i >= 1, pq(i) is the mass from bin i upward; pq(0) equals pq(1) and is never read.
      pq(i) = 1f - pt(i - 1)
    }
    // Skips empty bins at both ends. start stays at least 1 and end at most 254, so i-1 and i+1
    // stay within the arrays.
    var start = 1 ; while (prob(start - 1) <= 0f) start += 1
    var end   = 254 ; while (prob(end + 1) <= 0f) end -= 1
    var t = -1
    for (i <- start to end; if prob(i) > 0f) {
      val ep = entropy(prob(i))
      val sb = flog(pt(i)) + 1f / pt(i) * (ep + entropy(pt(i - 1)))
      val sw = flog(pq(i)) + 1f / pq(i) * (ep + entropy(pq(i + 1)))
      f(i)   = sb + sw
      // Keeps the lowest bin that minimises f. t stays -1 only if no bin in range is non-empty.
      if (t<0 || f(i) < f(t)) t = i
    }
    t
  }

  private def entropy(x: Float):Float = if (x > 0f) -x*flog(x) else 0f
  
  private def flog(x:Float):Float = if (x > 0f) math.log(x).toFloat else 0f
}
