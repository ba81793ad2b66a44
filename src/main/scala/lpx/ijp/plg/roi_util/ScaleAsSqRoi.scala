/*
 * Replaces each target ROI with a plain rectangle of its scaled bounds, keeping z and annotation.
 */
package lpx.ijp.plg.roi_util

import ij.gui.Roi
import lpx.ijp.lib.{UtilRoiMgr => UtilMgr}
object ScaleAsSqRoi {
  def proc(tgt:UtilMgr.Tgt,roiReg:RoiRegister,scale:Double): Unit ={
    def procRoi(roi:Roi): Unit ={
      val rect = roi.getBounds
      // Each coordinate is rounded separately; scale 0.5 and x 3 give 1.5, rounding to 2.
      val (x,y) =((rect.x * scale).round.toInt,(rect.y * scale).round.toInt)
      val (w,h) =((rect.width * scale).round.toInt,(rect.height * scale).round.toInt)
      val newRoi = new Roi(x,y,w,h)
      UtilMgr.setName(newRoi, UtilMgr.label2z(roi.getName, 0), UtilMgr.roi2ann(roi))
      roiReg(newRoi)
    }
    tgt.rois.foreach(procRoi)
  }
}
