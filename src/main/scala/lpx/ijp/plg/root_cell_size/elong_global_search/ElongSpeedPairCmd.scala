/*
 * Command-line entry for a pre/post pair: parses the window size, step, speed and delta limits and
 * the double-check flag, opens both images, runs ElongSpeedPair without debug output and saves the
 * result stack as ./OUT-result.tif.
 */
package lpx.ijp.plg.root_cell_size.elong_global_search

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

object ElongSpeedPairCmd extends Util.AppBase {
  override def main(args: Array[String]) = {
    if (args.length != 7)
      usage("<sqSize> <step> <maxSpeed> <maxDelta> <doubleCheck:T|f>" +
        " <preImg> <postImg>")

    val sqSize = args(0).toInt
    // Steps below 1 become 1, since the trace is sampled by index modulo step.
    val step   = math.max(args(1).toInt, 1)
    val (maxSpeed, maxDelta) = (args(2).toDouble, args(3).toDouble)
    val doubleCheck = Util.toBooleanWithDefault(args(4), true)
    val (impPre, impPost) =
      (UtilImg.openOrRaise(args(5)), UtilImg.openOrRaise(args(6)))
    val istResult =
      (new ElongSpeedPair(
          sqSize,
          step,
          maxSpeed,
          maxDelta,
          impPre,
          impPost,
          doubleCheck,
          debug = false)).proc()

    UtilImg.saveAs(istResult, "./OUT-result.tif")
  }
}
