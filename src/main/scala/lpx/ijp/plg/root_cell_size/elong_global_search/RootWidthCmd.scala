/*
 * Reports root width along the traced centre line of an ROI mask. Twice the Edt distance-map value
 * at each trace point is taken as the width, while walking the trace accumulates path length from
 * its first point. Length and width are printed as tab-separated lines, at every point when step
 * is negative, otherwise once per step-sized bin of rounded length. Widths are also written into a
 * float image the size of the mask.
 */
package lpx.ijp.plg.root_cell_size.elong_global_search

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi

import lpx.ijp.plg.dist_trfm.Edt
import lpx.ijp.plg.root_cell_size.ElongSpeedCommon

object RootWidthCmd extends Util.AppBase {
  override def main(args: Array[String]) = {
    if (args.length != 2)
      usage("<step> <origImgWithRoi>")

    process(args(0).toDouble, args(1))
  }

  private def process(
    stepPixel: Double,
    filename: String): Unit = {
    val optIpMask = UtilRoi.getMaskOptIp(UtilImg.openOrRaise(filename))
    if (optIpMask.isEmpty) {
      System.err.println(f"roi required: $filename%s")
      sys.exit(1)
    }

    val ipMask = optIpMask.get

    val ipEdt =
      (new Edt(false)).procSliWhiteBlob(ipMask)

    val xys =
      ElongSpeedCommon.getTrace(ipMask, false).xys

    ImgF.mkRet(ipMask) { ipCenterLineWithDist =>
      // Starting at the first point makes its path length 0; an empty trace makes head throw.
      var prevX       = xys.head._1
      var prevY       = xys.head._2
      // -1 is never a bin, so the first point is always printed.
      var preStep     = -1
      var distFromQc = 0d
      for ((x, y) <- xys) {
        distFromQc += math.hypot(x - prevX, y - prevY)
        val width = ipEdt.getf(x, y) * 2
        ipCenterLineWithDist.setf(x, y, width)
        if (stepPixel < 0) {
          println(f"$distFromQc%s\t$width%s")
        } else {
          // Bin of the rounded length: step 2.6 rounds to 3 and length 7.4 to 7, giving bin 2.
          // Steps under 0.5 round to 0 and are raised to 1 so the division never uses zero.
          val newStep = math.round(distFromQc).toInt / math.max(1L, math.round(stepPixel)).toInt
          if (preStep != newStep) {
            println(f"$distFromQc%s\t$width%s")
            preStep = newStep
          }
        }
        prevX = x
        prevY = y
      }
    }
  }
}
