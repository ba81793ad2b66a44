package lpx.ijp.plg
package correspond

import ij.gui.Line
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.ProcSetProperty
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilRoiMgr

/**
 * Each straight-line ROI of the ROI manager is a correspondence of its slice (by its label; no Z
 * is the first slice). They are drawn on a copy of the image, and kept as text in its
 * "correspondences" property, one line a correspondence.
 */
object Ijp extends LpxPlugIn {
  def config(argStr: String) = runWithRgb { imp =>
    input(overwrite)
    val lines = UtilRoiMgr.getAll.filter(UtilRoi.isStraightLine).map(_.asInstanceOf[Line])
    val stk = new CorrespondenceSetStack((0 until imp.getStackSize).map { z =>
      new CorrespondenceSet(lines.filter(UtilRoiMgr.roi2z(_).getOrElse(0) == z).map { l =>
        Correspondence(l.x1d, l.y1d, l.x2d, l.y2d)
      })
    }.toArray)
    new ProcConvUseZ with ProcSetProperty {
      def titlePostfix = "corr"
      def procSliWithZ(ip: ImageProcessor, z: Int) = {
        val ipDst = ip.duplicate
        ipDst.setValue(ipDst.getMax)
        stk(z max 0).drawToIp(ipDst)
        ipDst
      }
      def getPropKey = Common.propKey
      def getPropValue = stk.toPropStr
    }
  }
}
