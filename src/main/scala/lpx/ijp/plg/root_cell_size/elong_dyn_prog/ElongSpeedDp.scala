/*
 * Runs the dynamic-programming correspondence between a pre image and a post image as a plugin
 * step. proc traces both ROIs and cuts sqSize squares along each center line. It matches the
 * squares with ZNCC and shows the matched coordinates and cumulative distances in result windows.
 * It then plots elongation and returns the side-by-side correspondence image.
 */
package lpx.ijp.plg.root_cell_size.elong_dyn_prog

import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcGenSli
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilIj.ResultWinMaker
import lpx.ijp.lib.registration.similarities.Zncc

private[root_cell_size] class ElongSpeedDp(
    impPre: ImagePlus,
    impPost: ImagePlus,
    sqSize: Int,
    drawLineInterval: Int,
    plotElongLowLimit: Double) extends ProcGenSli {

  override def titlePostfix = mkTitle("esdp", sqSize, drawLineInterval)

  override def proc: ImageProcessor = {

    val ipAndCenterLine0 = Common impToIpAndCenterLine impPre
    val ipAndCenterLine1 = Common impToIpAndCenterLine impPost
    val fvs0 = ipAndCenterLine0 getFeatureVectors sqSize
    val fvs1 = ipAndCenterLine1 getFeatureVectors sqSize
    val matching = Common calcDpMatching (fvs0, fvs1, Zncc)

    UtilIj.resultWin("RCS_correspondXy", Seq("x0", "y0", "x1", "y1")) {
      maker: ResultWinMaker =>
        for ((x0, y0, x1, y1) <- matching.xy0xy1s) {
          val ss = Array("%s".format(x0), "%s".format(y0), "%s".format(x1), "%s".format(y1))
          maker writeCols ss
        }
    }

    val dists = matching.getDistFromQc

    UtilIj.resultWin("RCS_distFromQc", Seq("dist0", "dist1", "meanDist")) {
      maker: ResultWinMaker =>
        // The third tuple element is ignored here; the mean of the two running distances is
        // printed instead.
        for ((dist0, dist1, _) <- dists) {
          val meanDist = (dist0 + dist1) / 2.0
          maker writeln "%s\t%s\t%s".format(dist0, dist1, meanDist)
        }
    }

    // Plots the pre distance against dist1 - dist0, with the lower y limit set to
    // plotElongLowLimit.
    UtilIj.plot2d(
      "elong", "pre", "post",
      dists map (_._1), dists map (_._3),
      shape = 2, minY = plotElongLowLimit).show

    // drawLineInterval is used as a modulus when lines are drawn, so it must be at least 1.
    matching mkCorrespondenceIp (
      impPre.getProcessor,
      impPost.getProcessor,
      drawLineInterval)
  }
}
