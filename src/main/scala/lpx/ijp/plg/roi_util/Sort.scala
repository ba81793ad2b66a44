package lpx.ijp.plg.roi_util

import lpx.ijp.lib.{UtilRoiMgr => UtilMgr}

object Sort {
  def sortInMgr(tgt:UtilMgr.Tgt){
    val rois = tgt.rois.sortBy{_.getName}
    // Every ROI in the manager is removed; only the sorted target ROIs come back.
    UtilMgr.All.delFromMgr
    UtilMgr.addRois(rois)
  }
}
