package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/**
 * Minimum error (Kittler and Illingworth): the split of [0, t) and [t, 255] whose two Gaussians
 * fit the histogram best.
 */
final class MinErr(ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true)
  extends ThrMaker("tMinErr", ipMaskOpt, stkGlobal) {

  def getThr(ist: ImageStack): Thr = hists2thr(buildHists(ist), hist2thrInt)

  private def hist2thrInt(h: Histogram): Int = {
    val q = (0 until 256).map(i => i.toDouble * i * h(i)).sum
    var (n0, s0, q0) = (0.0, 0.0, 0.0)
    var (best, bestT) = (Double.MaxValue, 0)
    for (t <- 1 until 256) {
      val i = t - 1
      n0 += h(i)
      s0 += i * h(i)
      q0 += i.toDouble * i * h(i)
      val n1 = h.num - n0
      if (n0 > 0 && n1 > 0) {
        val v0 = q0 / n0 - math.pow(s0 / n0, 2)
        val v1 = (q - q0) / n1 - math.pow((h.sum - s0) / n1, 2)
        // A class of one level has no spread and is skipped.
        if (v0 > 0 && v1 > 0) {
          val (p0, p1) = (n0 / h.num, n1 / h.num)
          val j = p0 * math.log(v0) + p1 * math.log(v1) - 2 * (p0 * math.log(p0) + p1 * math.log(p1))
          if (j < best) {
            best = j
            bestT = t
          }
        }
      }
    }
    bestT
  }
}
