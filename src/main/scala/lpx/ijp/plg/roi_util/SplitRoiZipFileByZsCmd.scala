/*
 * Loads one RoiSet zip, partitions its ROIs by whether their z coordinate appears in a
 * comma-separated list, and saves the matching and non-matching ROIs as two separate zip files.
 */
package lpx.ijp.plg.roi_util

import ij.gui.Roi
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilRoi

/** Split RoiSet zip file by z-coors to two RoiSet zip files. */
object SplitRoiZipFileByZsCmd extends Util.AppBase {
  def main(args: Array[String]): Unit = {
    if (args.length != 4) usage("<src-roi.zip> <in-roi.zip> <out-roi.zip> <z-coors: '1,3,5'>")
    val rois = UtilRoi.loadRoisetZip(args(0))
    // For example, '1,3,5' becomes Set(1, 3, 5); a non-integer entry makes toInt throw
    // NumberFormatException.
    val zs   = args(3) split "," map (_.toInt) toSet
    val (in_rois, out_rois) = split(rois, zs)
    UtilRoi.saveAsRoiZip(in_rois, args(1))
    UtilRoi.saveAsRoiZip(out_rois, args(2))
  }

  private def split(rois: Array[Roi], zs: Set[Int]) = {
    // groupBy creates no key for an empty group, so getOrElse supplies an empty array when no ROI,
    // or every ROI, matches.
    val dict = rois groupBy { roi ⇒ zs.contains(UtilRoi.roi2xyz(roi)._3) }
    (dict.getOrElse(true, Array.empty[Roi]), dict.getOrElse(false, Array.empty[Roi]))
  }
}
