/*
 * Command-line driver: for each directory argument it opens every file as images, converts each to
 * 8-bit gray, stacks them, registers them with BestPath and saves the result as a TIFF beside the
 * directory.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.pso.PsoUtil
import lpx.ijp.lib.registration.similarities.Common
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.color.Rgb2Gray

object BestPathDirCmd extends Util.AppBase {
  val defaultPsoArg = "s~100~100~-~-~-~-~-~-~1~f"
  val defaultOverlapRatiosStr = "0.1/0.1/0.1/0.1"

  private val rgb2gray = new Rgb2Gray

  override def main(args: Array[String]) {
    // Five settings and at least one directory are needed, hence the check for six arguments.
    if(args.length < 6)
      usage(
        "<similarity|-> <overlapRatios:%s|-> <psoArg|-> <calcScale|-> <asStack|-> <dirname...>\n".format(defaultOverlapRatiosStr) +
        "similarity: %s\n".format(Common.str) +
        "psoArg: %s (default: %s)".format(PsoUtil.arg, defaultPsoArg))

    val similarity = Common.fromStr(Util.toStrWithDefault(args(0), "zncc"))
    val overlap = Overlap.parse(Util.toStrWithDefault(args(1), defaultOverlapRatiosStr))
    // This value is wrapped in Some below, so this command always takes the PSO search and the
    // step=1 passed to BestPath goes unused.
    val psoArg = Util.toStrWithDefault(args(2), defaultPsoArg)
    val calcScale = Util.toDoubleWithDefault(args(3), 1)
    val tileAsStack = Util.toBooleanWithDefault(args(4), false)
    args.drop(5) foreach { dir =>
      // flatMap keeps every processor a file yields, so one file can add several slices.
      val istSrc = UtilImg.ips2ist(
        UtilFile.dir2files(dir)
          .flatMap(f => UtilImg.openAsIpsOrRaise(f))
          .map(ip => to8bitGray(ip)))
      val istDst = new BestPath(similarity, overlap, step = 1, Some(psoArg), calcScale, drawScale = 1.0, tileAsStack) procStk istSrc
      // For directory "data/run1" the output is "data/run1-OUT.tif".
      UtilImg.saveAsTiff(istDst, dir + "-OUT.tif")
    }
  }

  private def to8bitGray(ip: ImageProcessor) = {
    val ipGray = rgb2gray(ip)
    Img8.asType(ipGray, false)
  }
}
