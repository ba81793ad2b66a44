package lpx.ijp.plg.roi_util

import lpx.ijp.lib.{UtilRoiMgr => UtilMgr}

object Sort {
  def sortInMgr(tgt:UtilMgr.Tgt){
    val rois = tgt.rois.sortBy{_.getName}
    // The target ROIs are removed from the manager and added back in sorted order.
    tgt.delFromMgr
    UtilMgr.addRois(rois)
  }
}
