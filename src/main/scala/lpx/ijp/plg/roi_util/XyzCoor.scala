/*
 * Writes ROI coordinates as text, one "index x y z" line per point, where index is the ROI's
 * position in the input array.
 */
package lpx.ijp.plg.roi_util

import ij.gui.ShapeRoi
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.Util
import lpx.ijp.lib.Img8

object XyzCoor {
  def toString(tgtRzs:Array[RoiZ]):String = {
    return Util.withStrBuilder{ sb =>
      for (i <- 0 until tgtRzs.size) {
        val rz = tgtRzs(i)
        val RoiZ(roi, z) = rz
        if (!roi.isInstanceOf[ShapeRoi]) {
          val pol = roi.getPolygon
          for (j <- 0 until pol.npoints) {
            sb.append("%s %s %s %s\n".format(i, pol.xpoints(j), pol.ypoints(j), z))
          }
        }else{
          // A shape ROI is traced rather than read as one polygon, on an image two pixels past its
          // bounds' far edges, so bounds x=3, width=5 give width 10.
          val rect = roi.asInstanceOf[ShapeRoi].getBounds
          val ip = Img8.mk(rect.x + rect.width + 2, rect.y + rect.height + 2)
          for (ccz <- new ChainCodeFromRoi(true).rz2ccz(rz, ip)) {
            for ((x, y) <- ccz.cc.toXys) {
              sb.append("%s %s %s %s\n".format(i, x, y, z))
            }
          }
        }
      }
    }
  }
}
