/*
 * Reads points from a ROI zip, prints a "#" header of their x,y coordinates, then for each stack
 * slice one line of the pixel values at those points, in header order.
 */
package lpx.ijp.plg.roi_util

import lpx.ijp.lib.{ UtilRoi => URoi, UtilImg => UImg }
import lpx.ijp.lib.Util.AppBase

/* Report intensities (one after another) of a pointroi of an image stack
 * */
object MeasureIntensitiesThroughStackCmd extends AppBase {
  def main(args: Array[String]): Unit = {
    if (args.size != 2) usage("<pointRoi.zip> <img file>")

    val xys: Array[(Int, Int)] = URoi.mapRoisetZip(args(0))(roi => {
      // Any ROI other than a single point aborts the run before the header is printed.
      assert(URoi.isSinglePoint(roi), "point roi required")
      URoi.roi2xy(roi)
    })

    // Header
    println("#" + xys.map { case (x, y) => "%s,%s".format(x,y) }.mkString(" "))

    // Body
    UImg.ist2ips(UImg.openAsIstOrRaise(args(1))).zipWithIndex.foreach { case (ip, idx) =>
      val flds = xys.map { case (x, y) => ip.getf(x, y) }
      println(flds.mkString(" "))
    }
  }
}
