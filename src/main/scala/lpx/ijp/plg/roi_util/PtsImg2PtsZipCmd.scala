/*
 * Converts a point-marking image into a ROI zip, where the pixel groups of each slice in the
 * intensity range 1 to 255 become point ROIs.
 */
package lpx.ijp.plg.roi_util

import ij._;

import lpx.ijp.lib.Util;
import lpx.ijp.lib.UtilImg;
import lpx.ijp.lib.UtilRoi;
import lpx.ijp.lib.PixGrp

/**
 * Image of points to RoiArray
 */
object PtsImg2PtsZipCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.length != 2) usage("<img> <dst:zoi.zip>")

    def toPointRois(ist: ImageStack) = for {
      pgz <- PixGrp.getByFloatIntensityRangeForeachSlice(ist, 1, 255)
      // Each group's point ROI is split into separate ROIs before saving.
      roi <- UtilRoi.splitRoi(pgz.toIjPointRoi)
    } yield roi

    UtilRoi.saveAsRoiZip(toPointRois(UtilImg.openAsIstOrRaise(args(0))), args(1))
  }
}
