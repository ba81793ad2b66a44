/*
 * Defines a sink for ROIs in which implementors handle a single Roi, and every other overload
 * unwraps a RoiZ or an array and passes each one to it.
 */
package lpx.ijp.plg.roi_util;

import ij.gui.Roi
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.SqZ

trait RoiRegister {
	def apply(roi:Roi):Unit
	
	def apply(roiz:RoiZ):Unit=
		apply(roiz.roi)
		
	def apply(rois:Array[Roi]):Unit=
		for(r <- rois) apply(r)

	def apply(roizs:Array[RoiZ]):Unit=
		for(rz <- roizs) apply(rz)

    // Names the ROI from the slice number before it is registered.
    def apply(sqz:SqZ):Unit= {
    	val roi = sqz.getRoi
    	UtilRoiMgr.setName(roi,sqz.z)
    	apply(roi)
    }


}
