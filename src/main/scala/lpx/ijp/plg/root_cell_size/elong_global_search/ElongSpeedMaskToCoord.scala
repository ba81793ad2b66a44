/*
 * Prints and draws the centre-line trace of a masked region. The image's ROI is turned into a
 * mask, ElongSpeedCommon.getTrace walks it, and each traced point is written as a tab-separated x,
 * y line and set to 255 in the image from Img8.mkRet, which is saved as OUT.tif.
 */
package lpx.ijp.plg.root_cell_size.elong_global_search

import lpx.ijp.lib.Img8
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi

import lpx.ijp.plg.root_cell_size.ElongSpeedCommon

object ElongSpeedMaskToCoord extends Util.AppBase {
  override def main(args: Array[String]) = {
    if (args.length != 2)
      usage("<origImgWithRoi> <debug:t|f>")

    val optIpMask = UtilRoi.getMaskOptIp(UtilImg.openOrRaise(args(0)))
    if (optIpMask.isEmpty) {
      System.err.println(f"roi required: ${args(0)}%s")
      sys.exit(1)
    }

    val ipMask = optIpMask.get
    val xys =
      ElongSpeedCommon.getTrace(
        ipMask, Util.toBooleanWithDefault(args(1), false)).xys

    val ipCenterLine = Img8.mkRet(ipMask) { ipCenterLine =>
      for ((x, y) <- xys) {
        ipCenterLine.set(x, y, 255)
        println(f"$x%s\t$y%s")
      }
    }

    UtilImg.saveAs(ipCenterLine, "OUT.tif")
  }
}
