/*
 * Command-line tool that registers a stack file by BestPath and saves the shifted slices as a
 * layered PSD; each of the first five arguments accepts - for its default.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij._
import lpx.ijp.lib._
import lpx.ijp.lib.pso.PsoUtil
import lpx.ijp.lib.registration.similarities._

object SavePsdBestPathCmd_Stk2Psd extends Util.AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.size != 7) {
      usage(
        "<similarity|-> <overlapRatios:%s|-> <psoArg|-> <calcScale|-> <convertCmdPath|-> <srcStkFile> <dstPsdFile>\n".format(BestPathDirCmd.defaultOverlapRatiosStr) +
          "similarity: %s\n".format(Common.str) +
          "psoArg: %s (default: %s)".format(PsoUtil.arg, BestPathDirCmd.defaultPsoArg))
    }
    require(args(6).toLowerCase.endsWith(".psd"))

    val similarity = Common.fromStr(Util.toStrWithDefault(args(0), "zncc"))
    val overlap = Overlap.parse(Util.toStrWithDefault(args(1), BestPathDirCmd.defaultOverlapRatiosStr))
    val psoArg = Util.toStrWithDefault(args(2), BestPathDirCmd.defaultPsoArg)
    val calcScale = Util.toDoubleWithDefault(args(3), 1)
    // When no path is given, a hidden ImageJ is started before reading the stored converter path,
    // and the callback throws instead of asking, so an unregistered or missing converter stops the
    // run.
    val convertCmd = Util.toStrWithDefault(args(4), {
      new ImageJ(null, ImageJ.NO_SHOW)
      SavePsd.getImageMagickConverterCmd(() => throw new IllegalArgumentException("not registered convert.exe"))
    })
    new SavePsdBestPath(
      new BestPath(similarity, overlap, 1, Some(psoArg), calcScale, 1, true),
      convertCmd,
      args(6)).process(UtilImg.openAsIstOrRaise(args(5)))
  }
}
