/*
 * Merges the ROIs of several ROI zip files, in argument order, into one destination zip file.
 */
package lpx.ijp.plg.roi_util

import ij.gui.Roi

import lpx.ijp.lib.Util;
import lpx.ijp.lib.UtilRoi;

object MergeRoiZipFilesCmd extends Util.AppBase {
  def main(args: Array[String]) {
    // Needs a destination and at least two source files.
    if (args.length < 3) usage("<dst.zip> <src1.zip> <src2.zip>...")
    proc(args(0), args.drop(1))
  }

  private def proc(dstFile: String, srcFiles: Array[String]) {
    UtilRoi.saveAsRoiZip(Util.accArr[Roi] { acc =>
      for (src <- srcFiles) UtilRoi.mapRoisetZip(src)(acc += _)
    }, dstFile);
  }
}
