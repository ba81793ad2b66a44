/*
 * Registers a ROI by making it the selection of the current image.
 */
package lpx.ijp.plg.roi_util;

import ij.gui.Roi
import ij.IJ

object RoiRegisterToCur extends RoiRegister{
	def apply(roi:Roi):Unit={
		IJ getImage () setRoi roi
	}
}
