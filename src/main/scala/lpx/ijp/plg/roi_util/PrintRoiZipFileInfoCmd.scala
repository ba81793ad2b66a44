/*
 * For each RoiSet zip path given as an argument, prints the file name, name, centre coordinates
 * and info lines of each ROI that UtilRoi.mapRoisetZip yields.
 */
package lpx.ijp.plg.roi_util

import ij.gui.Roi
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilRoi

/** Print a RoiSet zip file info. */
object PrintRoiZipFileInfoCmd extends Util.AppBase {
  def main(args: Array[String]): Unit = {
    if (args.isEmpty) usage("<roi.zip>...")
    args foreach procFile
  }

  private def procFile(file: String) = UtilRoi.mapRoisetZip(file) { procRoi(file, _) }
  private def procRoi(file: String, roi: Roi) = {
    println("filename: %s" format file)
    println("name: " + Option(roi.getName).getOrElse("null"))
    val (x, y, z) = UtilRoi.roi2xyz(roi)
    println("center-coor: %s %s %s" format (x, y, z))
    // The trailing "\n" plus println's own newline leaves a blank line between ROI records.
    println("%s\n" format UtilRoi.roi2infoStrLines(roi))
  }
}
