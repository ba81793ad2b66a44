/*
 * Reads point positions from an ImageJ ROI set zip and turns them into absolute (X, Y, Z) triples,
 * where Z comes from the ROI's slice or is -1 when none is known. Any non-point ROI in the set
 * aborts with an exception. The command-line entry prints the triples one per line, and the same
 * reader serves FeatureExtractor.
 */
package lpx.ijp.lib.supl.map

import lpx.ijp.lib.Util
import ij.gui.PointRoi
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilRoi

object MultiPointsRoi extends Util.AppBase {

   def main(args: Array[String]) {
      if (args.length != 1) usage("<roiFile>")

      val xyzArr = fileToXyzArr(args(0))
      // An empty ROI set yields an empty array from fileToXyzArr, so the check is made here.
      require(xyzArr.nonEmpty, "not contained ROI")
      for ((x, y, z) <- xyzArr) println("%s %s %s".format(x, y, z))
   }

   // returns`(X,Y,Z)` values array
   def fileToXyzArr(roiZipFilename: String): Array[(Int, Int, Int)] = {
      Util.accArr { acc => // acc: (X,Y,Z)
         UtilRoi.loadRoisetZip(roiZipFilename).foreach { roi =>
            val z = UtilRoiMgr.roi2z(roi).getOrElse(-1) // -1 when no slice is known
            roi match {
               case roi1: PointRoi =>
                  val bounds = roi1.getBounds
                  val xbase = bounds.x
                  val ybase = bounds.y
                  val xs = Option(roi1.getXCoordinates)
                  val ys = Option(roi1.getYCoordinates)
                  require(xs.nonEmpty && ys.nonEmpty, "get{XY}Coordinates returns NULL")
                  for ((x,y) <- xs.get zip ys.get) {
                     // Point coordinates are stored relative to the ROI's bounding box, so its
                     // origin is added to get image coordinates.
                     acc += Tuple3(xbase+x, ybase+y, z)
                  }
               case _ =>
                  throw new IllegalArgumentException("not point ROI")
            }
         } // rois foreach
      } // acc
   }
}
