/*
 * Command-line entry that loads one stack, builds its shift-score map with GetShiftMapPso and
 * saves it to the last argument; psoArg and calcScale fall back to defaultPsoArg and 1 through the
 * default helpers.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.pso.PsoUtil
import lpx.ijp.lib.registration.similarities.Common
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.toDoubleWithDefault
import lpx.ijp.lib.Util.toStrWithDefault

object GetShiftMapPsoCmd extends AppBase {
  def main(args: Array[String]) {
    // Exactly six arguments are expected; any other count leads to the usage message.
    if (args.length != 6) {
      val msg =
        "<stk> <similarity> <overlapRatios:0.1/0.1/0.1/0.1> <psoArg|-> <calcScale|-> <dstShiftMapFile>\n" +
          "similarity: %s\n".format(Common.str) +
          "psoArg: %s (default: %s)".format(PsoUtil.arg, defaultPsoArg)
      usage(msg)
    }

    val ist = UtilImg.openAsIstOrRaise(args(0))
    val similarity = Common fromStr args(1)
    val overlap = Overlap parse args(2)
    val psoArg = toStrWithDefault(args(3), defaultPsoArg)
    val calcScale = toDoubleWithDefault(args(4), 1)
    UtilImg.saveAs(new GetShiftMapPso(similarity, overlap, psoArg, calcScale)(ist), args(5))
  }

  /**
   * PSO settings used whenever psoArg falls back to its default.
   */
  private val defaultPsoArg = "s 100 100 - - - - - - 1 f"
}
