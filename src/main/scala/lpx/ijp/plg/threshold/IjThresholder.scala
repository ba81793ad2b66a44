package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.{AutoThresholder, ImageProcessor}
import lpx.ijp.lib.Thr

/** ImageJ's automatic thresholds: 'ijOtsu runs ImageJ's "Otsu", 'ijIjIsoData its "IJ_IsoData". */
final class IjThresholder(symbol: Symbol, ipMaskOpt: Option[ImageProcessor] = None, stkGlobal: Boolean = true)
  extends ThrMaker(symbol.name, ipMaskOpt, stkGlobal) {

  private val method = symbol.name.stripPrefix("ij") match {
    case "IjIsoData" => AutoThresholder.Method.IJ_IsoData
    case name => AutoThresholder.Method.valueOf(name)
  }

  // ImageJ's level is the last background level.
  def getThr(ist: ImageStack): Thr =
    hists2thr(buildHists(ist), h => new AutoThresholder().getThreshold(method, h.bins.clone) + 1)
}
