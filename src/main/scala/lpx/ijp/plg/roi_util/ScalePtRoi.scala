/*
 * Scales single-point ROIs about the origin, rounding to whole pixels, and registers each new
 * point named with z 0 and the original annotation; every other ROI is ignored.
 */
package lpx.ijp.plg.roi_util

import ij.gui.PointRoi
import ij.gui.Roi
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilRoiMgr.Tgt

object ScalePtRoi {
  def proc(tgt: Tgt, roiReg: RoiRegister, scale: Double): Unit = {
    val cb = procRoi(roiReg)(scale) _
    tgt.rois foreach cb
  }
  private def procRoi(roiReg: RoiRegister)(scale: Double)(roi: Roi): Unit = roi match {
    case pt: PointRoi ⇒ if (pt.getNCoordinates() == 1) {
      // Bounds x 7 with scale 1.5 gives 10.5, which rounds to 11.
      val x = (pt.getBounds().x * scale).round.toInt
      val y = (pt.getBounds().y * scale).round.toInt
      val newPt = new PointRoi(x, y)
      import lpx.ijp.lib.UtilRoiMgr.{ label2z, roi2ann }
      UtilRoiMgr.setName(newPt, label2z(pt.getName(), 0), roi2ann(pt))
      roiReg(newPt)
    }
    case _ ⇒
  }
}
