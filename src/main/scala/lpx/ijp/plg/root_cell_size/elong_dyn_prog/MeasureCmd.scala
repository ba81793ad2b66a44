/*
 * Command-line version of the matching. It loads two images with ROIs, cuts feature vectors of the
 * given square size, and aligns them with the similarity named by argument. It prints each matched
 * pair and writes the correspondence image to OUT.tif, relative to the working directory.
 */
package lpx.ijp.plg.root_cell_size.elong_dyn_prog

import lpx.ijp.lib.registration.similarities.{ Common => SC }
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

object MeasureCmd extends Util.AppBase {

  def main(args: Array[String]): Unit = {
    if (args.length < 5) {
      usage(
        "<img0> <img1> <sqSize> <similarity> <intervalOfCorrespondenceLines>\n"
          + "similarity: %s".format(SC.str))
    }

    val ipAndCenterLine0 = Common openIpAndCenterLine args(0)
    val ipAndCenterLine1 = Common openIpAndCenterLine args(1)

    val sqSize = args(2).toInt

    val fvs0 = ipAndCenterLine0 getFeatureVectors sqSize
    val fvs1 = ipAndCenterLine1 getFeatureVectors sqSize

    val similarity = SC fromStr args(3)

    // Clamped to at least 1 because it is used as a modulus when lines are drawn.
    val intervalOfCorrespondenceLines = (args(4).toInt) max 1

    val matching = Common.calcDpMatching(fvs0, fvs1, similarity)

    println(matching.toStrs.mkString("\n"))

    UtilImg saveAs (
      matching mkCorrespondenceIp (
        ipAndCenterLine0.ip,
        ipAndCenterLine1.ip,
        intervalOfCorrespondenceLines),
      "OUT.tif")
  }
}
