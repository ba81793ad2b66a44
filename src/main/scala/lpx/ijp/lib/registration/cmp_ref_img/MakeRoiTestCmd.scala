/*
 * Command-line driver that loads a template and a similarity map, runs MakeRoi.getSquares and
 * saves the resulting ROIs as a zip, without going through the ROI manager.
 */
package lpx.ijp.lib.registration.cmp_ref_img

import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi

object MakeRoiTestCmd extends AppBase {
	override def main(args: Array[String]): Unit = {
		if (args.size != 7) usage("<template img> <similarity map> <overlap thr> <num rois> <width:-1> <height:-1> <dst roizip>")
		val ipTemplate = UtilImg.openAsIpOrRaise(args(0))
		val ipSim = UtilImg.openAsIpOrRaise(args(1))
		val thr = args(2).toDouble
		val numRois = args(3).toInt
		val (userWidth, userHeight) = (Util.toIntWithDefault(args(4), -1), Util.toIntWithDefault(args(5), -1))
		
		val (templateWidth, templateHeight) = UtilImg.dim(ipTemplate)
		// A negative width or height falls back to the template's size, so -1 makes the squares
		// match the template.
		val (width, height) = (if (userWidth < 0) templateWidth else userWidth, if (userHeight < 0) templateHeight else userHeight)
		
		val maker = new MakeRoi(ipSim, thr, numRois, width, height)
		val rois = maker.getSquares.map { _.toRoi }
		
		UtilRoi.saveAsRoiZip(rois, args(6))
	}
}
