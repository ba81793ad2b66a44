/*
 * Builds one whole-frame ROI per slice and passes the array to the given register. Names come from
 * slice labels or are left empty.
 */
package lpx.ijp.plg.roi_util

import ij._
import ij.gui._
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilImg

// @export
object StkSmpl {
  def procStk(
    roiReg:RoiRegister,
    ist:ImageStack, withSliceLabel:Boolean
  ):Unit = roiReg(ist2rois(ist, withSliceLabel))
  
  def ist2rois(ist:ImageStack, withSliceLabel:Boolean):Array[Roi] = {
    val (numX, numY, numZ) = UtilImg.dim(ist) 
    if (withSliceLabel)
      // ImageStack slice labels are 1-based, so slice z takes label z + 1.
      0.until(numZ).map( z =>
        UtilRoiMgr.makeRoi(0, 0, numX, numY, z, ist.getSliceLabel(z + 1))
      ).toArray
    else
      0.until(numZ).map( z =>
        UtilRoiMgr.makeRoi(0, 0, numX, numY, z, "")
      ).toArray
  }
}
