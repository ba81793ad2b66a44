package lpx.ijp.plg.roi_util

import ij.gui._;

import lpx.ijp.lib.Util;
import lpx.ijp.lib.UtilRoi;

/**
 * Removes roi that has same center in selected rois. The roi
 * selected is the first roi being met.
 */
object MergeRoiZipFilesUniqCenterCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.length < 3) usage("<dst.zip> <src1.zip> <src2.zip>...")
    proc(args(0), args.drop(1))
  }

  private def proc(dstFile: String, srcFiles: Array[String]) {
    val rois = Util.accArr[Roi] { acc =>
      Util.accSet[(Int, Int, Int)] { hash =>
        for (
          src <- srcFiles;
          roi <- UtilRoi.loadRoisetZip(src);
          xyz = UtilRoi.roi2xyz(roi)
        ) if (!hash.contains(xyz)) {
          acc += roi
          hash += xyz
        }
      }
    }
    UtilRoi.saveAsRoiZip(rois, dstFile);
  }
}
