/*
 * Converts each target ROI to a point ROI via UtilRoi.toPtRoi, keeping its annotation, and
 * registers them together.
 */
package lpx.ijp.plg.roi_util
import ij.gui._
import lpx.ijp.lib._ 

object Any2Pt {
  def addConverted(tgt:UtilRoiMgr.Tgt,roiReg:RoiRegister){
    val ptRois = tgt.rois.map{convert}
    roiReg(ptRois)
    UtilIj.writeln("converted %s ROIs".format(ptRois.length))
  }
  private def convert(srcRoi:Roi):Roi = UtilRoi.toPtRoi(srcRoi,ann=UtilRoiMgr.roi2ann(srcRoi))
}
