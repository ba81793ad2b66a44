/*
 * Batch variant of the single-stack command: the first four arguments fix similarity, overlap, PSO
 * settings and scale, and every later argument is a stack file processed in turn.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.pso.PsoUtil
import lpx.ijp.lib.registration.similarities.Common
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.toDoubleWithDefault
import lpx.ijp.lib.Util.toStrWithDefault

object GetShiftMapPsoMultiFilesCmd extends AppBase {
  def main(args: Array[String]) {
    // Four settings plus at least one stack name make five arguments.
    if (args.length < 5) {
      val msg =
        "<similarity> <overlapRatios:0.1/0.1/0.1/0.1> <psoArg|-> <calcScale|-> <stk...>\n" +
          "similarity: %s\n".format(Common.str) +
          "psoArg: %s (default: %s)".format(PsoUtil.arg, defaultPsoArg)
      usage(msg)
    }

    val similarity = Common fromStr args(0)
    val overlap = Overlap parse args(1)
    val psoArg = toStrWithDefault(args(2), defaultPsoArg)
    val calcScale = toDoubleWithDefault(args(3), 1)
    // Each stack gets a fresh GetShiftMapPso, and its map is written beside the input by appending
    // "-map.tif", so a.tif becomes a.tif-map.tif.
    args.drop(4).foreach { stkFilename =>
      println(stkFilename)
      val ist = UtilImg.openAsIstOrRaise(stkFilename)
      UtilImg.saveAs(new GetShiftMapPso(similarity, overlap, psoArg, calcScale)(ist), stkFilename + "-map.tif")
    }
  }

  private val defaultPsoArg = "s 100 100 - - - - - - 1 f"
}
