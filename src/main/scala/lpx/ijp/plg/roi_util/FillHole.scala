/*
 * For each ROI, paints a mask from the template and extracts chain codes at value 255; when there
 * are at least two, the last becomes a closed polygon, named with z 0 and the source annotation,
 * and is registered.
 */
package lpx.ijp.plg.roi_util

import ij.process.ImageProcessor
import lpx.ijp.lib.ChainCodeExtractor4
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.UtilRoiMgr

object FillHole {
  def proc(tgtRzs: Array[RoiZ], roiReg: RoiRegister, ipTemplate: ImageProcessor): Unit =
    tgtRzs.foreach(rz ⇒ {
      val ipMask = new Painter(rz).mask(ipTemplate)
      val ccs = ChainCodeExtractor4.get(ipMask, 255)
      if (ccs.size >= 2) {
        val newRoi = ccs.last.toPolygonRoiClosedCurve
        import UtilRoiMgr.{ roi2ann, label2z }
        UtilRoiMgr.setName(
          newRoi,
          label2z(rz.name, 0),
          roi2ann(rz.roi))
        roiReg(newRoi)
      }
    })
}
