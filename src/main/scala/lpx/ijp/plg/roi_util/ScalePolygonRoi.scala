/*
 * Multiplies every vertex of each target ROI by scale and registers a new PolygonRoi of the same
 * type; an ROI whose getPolygon returns null is skipped.
 */
package lpx.ijp.plg.roi_util

import ij.gui.PolygonRoi
import ij.gui.Roi
import lpx.ijp.lib.UtilRoiMgr.Tgt

object ScalePolygonRoi {
  def proc(tgt: Tgt, roiReg: RoiRegister, scale: Double): Unit = {
    val cb = procRoi(roiReg)(scale) _
    tgt.rois foreach cb
  }
  private def procRoi(roiReg: RoiRegister)(scale: Double)(roi: Roi): Unit =
    Option(roi.getPolygon())
      .foreach(pol ⇒ {
        val scaledXs = pol.xpoints.map(_ * scale toFloat)
        val scaledYs = pol.ypoints.map(_ * scale toFloat)
        roiReg(new PolygonRoi(scaledXs, scaledYs, roi.getType()))
      })
}
