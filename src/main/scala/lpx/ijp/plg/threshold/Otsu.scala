package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/** Otsu: the split of [0, t) and [t, 255] with the largest between-class variance. */
final class Otsu(ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true)
  extends ThrMaker("tOtsu", ipMaskOpt, stkGlobal) {

  def getThr(ist: ImageStack): Thr = hists2thr(buildHists(ist), hist2thrInt)

  private def hist2thrInt(h: Histogram): Int = {
    var (n0, s0) = (0.0, 0.0)
    var (best, bestT) = (-1.0, 0)
    for (t <- 1 until 256) {
      n0 += h(t - 1)
      s0 += (t - 1) * h(t - 1)
      val n1 = h.num - n0
      if (n0 > 0 && n1 > 0) {
        val d = s0 / n0 - (h.sum - s0) / n1
        val v = n0 * n1 * d * d
        // Ties keep the lowest t.
        if (v > best) {
          best = v
          bestT = t
        }
      }
    }
    bestT
  }
}
