package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/**
 * Iterative selection (Ridler and Calvard): from the mean, the threshold moves to the midpoint of
 * the two class means until it stays.
 */
final class IterSel(ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true)
  extends ThrMaker("tIterSel", ipMaskOpt, stkGlobal) {

  def getThr(ist: ImageStack): Thr = hists2thr(buildHists(ist), hist2thrInt)

  private def hist2thrInt(h: Histogram): Int = {
    def mean(from: Int, until: Int) = {
      val (n, s) = (from until until).foldLeft((0.0, 0.0)) { case ((n, s), i) => (n + h(i), s + i * h(i)) }
      if (n > 0) Some(s / n) else None
    }
    def next(t: Int) = (mean(0, t), mean(t, 256)) match {
      case (Some(m0), Some(m1)) => math.ceil((m0 + m1) / 2).toInt
      case _ => t
    }
    var (t, pre, loop) = (math.ceil(h.sum / h.num).toInt, -1, 0)
    // 256 rounds bound a cycle between two values.
    while (t != pre && loop < 256) {
      pre = t
      t = next(t)
      loop += 1
    }
    t
  }
}
