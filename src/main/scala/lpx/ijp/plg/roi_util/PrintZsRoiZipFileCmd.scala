/*
 * Prints, one per line, the z value (third element of UtilRoi.roi2xyz) of each ROI in each RoiSet
 * zip given as an argument.
 */
package lpx.ijp.plg.roi_util

import ij.gui.Roi
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilRoi

/** Print z-coordinate info of a RoiSet zip file. */
object PrintZsRoiZipFileCmd extends Util.AppBase {
  def main(args: Array[String]): Unit = {
    if (args.isEmpty) usage("<roi.zip>...")
    args foreach procFile
  }

  private def procFile(file: String) = UtilRoi.mapRoisetZip(file)(procRoi)
  private def procRoi(roi: Roi) = println(UtilRoi.roi2xyz(roi)._3)
}
