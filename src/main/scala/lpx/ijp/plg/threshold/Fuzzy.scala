package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/**
 * Fuzzy thresholds: each level belongs to its class (below t, or from t) by its distance to the
 * class mean; the threshold is the t whose split is least fuzzy.
 */
abstract class Fuzzy(name: String, ipMaskOpt: Option[ImageProcessor], stkGlobal: Boolean)
  extends ThrMaker(name, ipMaskOpt, stkGlobal) {

  /** fuzziness of the split at t, with class means u0 (below t) and u1 */
  def fuzzy(hist: Array[Int], u0: Int, u1: Int, t: Int): Float

  def getThr(ist: ImageStack): Thr = hists2thr(buildHists(ist), hist2thrInt)

  /** membership of level i: 1 at its class mean, 0.5 at a distance of 255 */
  protected def ux(i: Int, u0: Int, u1: Int, t: Int): Float =
    1f / (1f + math.abs(i - (if (i < t) u0 else u1)) / 255f)

  private def hist2thrInt(h: Histogram): Int = {
    var (n0, s0) = (0, 0.0)
    var (best, bestT) = (Float.MaxValue, 0)
    for (t <- 1 until 256) {
      n0 += h(t - 1)
      s0 += (t - 1) * h(t - 1)
      val n1 = h.num - n0
      if (n0 > 0 && n1 > 0) {
        val f = fuzzy(h.bins, (s0 / n0).round.toInt, ((h.sum - s0) / n1).round.toInt, t)
        if (f < best) {
          best = f
          bestT = t
        }
      }
    }
    bestT
  }
}
