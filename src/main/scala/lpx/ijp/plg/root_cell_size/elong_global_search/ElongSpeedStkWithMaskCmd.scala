/*
 * Command-line entry for a ready two-slice stack: parses the window, step, limit and double-check
 * arguments, opens the original stack and mask slices, runs ElongSpeedStkWithMask without debug
 * output and saves the four-slice result as ./OUT-tmpResult.tif.
 */
package lpx.ijp.plg.root_cell_size.elong_global_search

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

object ElongSpeedStkWithMaskCmd extends Util.AppBase {
  override def main(args: Array[String]) = {
    if (args.length != 7)
      usage("<sqSize> <step> <maxSpeed> <maxDelta> <doubleCheck:t|f>" +
        " <origImg> <maskImg>")

    val sqSize      = args(0).toInt
    val step        = math.max(args(1).toInt, 1)
    val maxSpeed    = args(2).toDouble
    val maxDelta    = args(3).toDouble
    val doubleCheck = Util.toBooleanWithDefault(args(4), true) 

    // ElongSpeedStkWithMask needs exactly two 8-bit mask slices and two original slices of that
    // size.
    val istOrig  = UtilImg.openAsIstOrRaise(args(5))
    val ipsMask = UtilImg.openAsIpsOrRaise(args(6))

    val istResult =
      (new ElongSpeedStkWithMask(
         sqSize, step, maxSpeed, maxDelta, ipsMask, doubleCheck,
         debug = false)).procStk(istOrig)

    UtilImg.saveAs(istResult, "./OUT-tmpResult.tif")
  }
}
