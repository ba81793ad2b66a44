/*
 * Thresholds at the lowest bin between two peaks. The first peak is the tallest bin, and the
 * second is the local maximum with the largest squared distance from the first peak times its
 * count. EdgeTwoPeaks reuses hist2thrInt on edge-masked histograms.
 */
package lpx.ijp.plg.threshold

import lpx.ijp.lib.Thr

import ij.ImageStack
import ij.process.ImageProcessor

class TwoPeaks(
  ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true
) extends ThrMaker("t2p", ipMaskOpt, stkGlobal) {

  override def getThr(ist: ImageStack): Thr = {
    hists2thr(buildHists(ist), hist2thrInt(_))
  }

  def hist2thrInt(h: Histogram): Int = {
    val bins = h.bins

    // Find the first peak
    var first = 0
    for (i <- 0 until 256) {
      if (bins(i) > bins(first)) {
        first = i
      }
    }

    // Find the second peak
    var second = 0
    var maxMoment = 0L
    for (i <- 1 until 255) {
      if (bins(i-1) <= bins(i) && bins(i+1) <= bins(i))
      {
        // Example: with the first peak at 40, bin 10 holding 5 pixels gives 30*30*5 = 4500. Long
        // keeps large counts from overflowing.
        val curMoment = (i - first).toLong * (i - first) * bins(i)
        if (maxMoment < curMoment) {
          maxMoment = curMoment
          second = i
        }
      }
    }

    // Find the minimum between the peaks
    val left = math.min(first, second)
    val right = math.max(first, second)

    var t = left
    for (i <- left until right) {
      if (bins(i) < bins(t)) {
        t = i
      }
    }

    t
  }
}
