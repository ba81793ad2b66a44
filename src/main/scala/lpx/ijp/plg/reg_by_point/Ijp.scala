/*
 * Collects exactly one point ROI per slice, in slice order, and hands the points to ProcRegByPoint
 * to align the slices on them; config rejects input with fewer than two slices.
 */
package lpx.ijp.plg.reg_by_point

import ij.ImagePlus
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilRoi

object Ijp extends LpxPlugIn {
  private def getPoints(imp: ImagePlus): Array[(Int, Int)] = {
    (0 until imp.getStackSize).map(z => {
      val rois = UtilRoiMgr.getByZ(z)
      // Zero or several ROIs on any slice abort the run and name that slice.
      assert(rois.size == 1, "Single ROI should be specified at each slice: invalid at z=%s.".format(z))
      val roi = rois.head
      assert(UtilRoi.isPoint(roi), "Not point ROI at z=%s.".format(z))
      UtilRoi.roi2xy(roi)
    }).toArray
  }
  
  override def config(argStr: String) = runWithRgb { impTgt => {
    assert(impTgt.getStackSize >= 2, "stack required")
    val points = getPoints(impTgt)
    input(overwrite)
    
    new ProcRegByPoint(points)
  }}
}
