package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr

/** P-tile: the fraction haveBlack of the pixels falls below the threshold. */
final class Ptile(haveBlack: Double, ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true)
  extends ThrMaker("tPtile", ipMaskOpt, stkGlobal) {

  require(haveBlack >= 0 && haveBlack <= 1, "0 <= haveBlack <= 1")

  def getThr(ist: ImageStack): Thr = hists2thr(buildHists(ist), _.ptile(haveBlack))
}
