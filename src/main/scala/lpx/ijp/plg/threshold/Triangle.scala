package lpx.ijp.plg.threshold

import lpx.ijp.lib.ProcTitlerUtil.mkTitle
import lpx.ijp.lib.Thr

import ij.ImageStack
import ij.process.ImageProcessor

class Triangle(
    fromLeft: Boolean,
    ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true
) extends ThrMaker(mkTitle(Seq("tri", fromLeft)), ipMaskOpt, stkGlobal) {

  override def getThr(ist: ImageStack): Thr = {
    hists2thr(buildHists(ist), hist2thrInt)
  }

  /**
   * Using the 'triangle' algorithm, calculate an optimal threshold value
   * from an arbitrary 8-bit histogram.
   */
  private def hist2thrInt(hOrig: Histogram): Int = {
    val h = if (fromLeft) hOrig.horizontalSwap else hOrig

    // The peak is searched from the right side of the histogram.

    val left = {
      val leftMostStoredBin = h.leftMostStoredBin
      // One bin before the first stored bin, clamped at 0.
      if (leftMostStoredBin == 0) 0 else (leftMostStoredBin - 1)
    }
    val max = {
      def getPeak(idx: Int, preN: Int): Int = {
        if (idx == -1) {
          0
        } else {
          val n = h(idx)
          if (n < preN) (idx + 1)
          else getPeak(idx - 1, n)
        }
      }
      // Walks left from 255 while counts do not drop; returns the bin just right of the first
      // drop, or 0 if none.
      getPeak(254, h(255))
    }

    val nx = h(max)
    val ny = left - max
    val d = math.hypot(nx, ny)
    val nxd = nx / d
    val nyd = ny / d
    val d2 = nxd * left + ny * h(left)
    var split = left // split the distance d in the point p with maximum orthogonal distance to d
    var splitDistance = Double.MinValue

    for (i <- (left + 1) to max) {
      // orthogonal distance between pixel i and d
      val newDistance = nxd * i + nyd * h(i) - d2
      if (newDistance > splitDistance) {
        split = i
        splitDistance = newDistance
      }
    }

    // E.g. split 100 gives 99, or 255 - 99 = 156 when mirrored.
    if (fromLeft) (255 - (split - 1)) else (split - 1)
  }
}
