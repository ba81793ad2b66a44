/*
 * Each thin unbranched line in a binary slice becomes a polygon ROI of the chosen type, and its
 * enclosed region is painted 255 on an 8-bit result.
 */
package lpx.ijp.plg.chain_code

import ij.gui.{PolygonRoi, Roi}
import ij.process.ImageProcessor
import lpx.ijp.lib._
import UtilImg._
import lpx.ijp.plg.roi_util.Painter

private final class ToClosedCurveAndFill(connect8: Boolean, roiType: Symbol) extends ProcConv {
  def titlePostfix = mkTitle("tccf", if (connect8) '8' else '4', roiType)
  private val extractor: ChainCodeExtractor = if (connect8) ChainCodeExtractor8 else ChainCodeExtractor4
  /**
   * Maps the option symbol to ImageJ's ROI type constant, and any other symbol throws a
   * MatchError.
   */
  private val roiNum: Int = roiType match {
    case 'polygon  => Roi.POLYGON
    case 'freeRoi  => Roi.FREEROI
    case 'tracedRoi=> Roi.TRACED_ROI
  }
  def procSli(ip: ImageProcessor) = Img8.mkRet(ip){ ipRet =>
    val (w, h) = dim(ip)
    val bools = Array.tabulate(h, w){(y, x) => ip.getf(x, y) != 0}
    for (cc <- extractor.getThinLinesNotBranched(bools)) {
      val (xs, ys) = cc.toXys.unzip
      val roi = new PolygonRoi(xs.toArray, ys.toArray, xs.length, roiNum)
      // All fills go onto the same result, so overlapping regions simply stay 255.
      Painter.fillByRoiInSitu(ipRet, 255, roi)
    }
  }
}
