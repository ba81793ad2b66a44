/*
 * Turns a binary mask into a traced line. The mask is thinned, a start point is searched for on
 * the bottom row, and the skeleton is traced from there. With debug set, progress is printed and
 * the thinned and traced images are saved as tmpThin.tif and tmpTraced.tif.
 */
package lpx.ijp.plg.root_cell_size

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.bilevel_thin.BilevelThinWuTsai92
import lpx.ijp.plg.line_tracer.Common
import lpx.ijp.plg.line_tracer.Tracer
import lpx.ijp.plg.line_tracer.Drawer

object ElongSpeedCommon {
  def getTrace(ipMask: ImageProcessor, debug: Boolean = false) = {
    // get traced line
    val (numX, numY) = UtilImg.dim(ipMask)
    val ipThin = new BilevelThinWuTsai92(false, false, true, false).procSli(ipMask)

    if (debug) {
      UtilImg.saveAs(ipThin, "tmpThin.tif")
    }

    val startPt = Common.searchStartPtFromHorizontalLine(ipThin, numY - 1)
    if (debug) println("startPt: %s".format(startPt))

    val traced = new Tracer(startPt, 0, true).trace(ipThin)
    if (debug) println("traced size: %s".format(traced.xys.length))

    if (debug) {
      UtilImg.saveAs(Drawer.PointsInc.mkIp(traced, (numX, numY)), "tmpTraced.tif")
    }

    traced
  }
}
