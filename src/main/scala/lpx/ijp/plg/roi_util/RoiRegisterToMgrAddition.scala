/*
 * Adds ROIs to the ROI Manager, first appending "_" and the annotation to the name when the
 * annotation is non-empty.
 */
package lpx.ijp.plg.roi_util;

import ij.gui.Roi
import lpx.ijp.lib.UtilRoiMgr

final class RoiRegisterToMgrAddition(ann:String) extends RoiRegister{
	def apply(roi:Roi):Unit={
		if(ann.nonEmpty){
			// A null name counts as empty, which gives "_ann".
			val orgName = Option(roi.getName) getOrElse ""
			roi.setName(orgName + "_" + ann)
		}
		UtilRoiMgr.addRoi(roi)
	}
}

// vim: set ts=4 sw=4 et:
