package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/** Pixels at or above the mean level are foreground. */
final class Mean(ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true)
  extends ThrMaker("tMean", ipMaskOpt, stkGlobal) {

  def getThr(ist: ImageStack): Thr = hists2thr(buildHists(ist), h => math.ceil(h.sum / h.num).toInt)
}
