/*
 * Measures flow on growing prefixes of one source image stack and writes one result file per
 * prefix length into a destination directory. The arguments are parsed first, then the mask and
 * output directory are prepared. A loop then runs a fresh Flow over the first numFrames slices and
 * saves its text.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.{UtilFile, UtilImg, Util}
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile.Name
import lpx.ijp.lib.UtilImg.ips2ist

object ReduceTimeFramesCmd extends AppBase {
  def main(args: Array[String]): Unit = {
    // Exactly thirteen positional arguments are needed.
    if (args.length != 13)
      usage("<widthXy> <stepXy> " +
        "<widthT> <stepT> <subtAvgT> <sensitivity> <trackFactor> <minTrackDt> " +
        "<startNumFrames> <deltaNumFrames> " +
        "<srcImg> <maskImg> <dstDir>")
    val widthXy = Util.toIntWithDefault(args(0), 16)
    val stepXy  = Util.toIntWithDefault(args(1), 16)
    val widthT  = Util.toIntWithDefault(args(2), -1)
    val stepT   = Util.toIntWithDefault(args(3), 1)
    val subtAvgT      = Util.toBooleanWithDefault(args(4), true)
    val sensitivity   = Util.toDoubleWithDefault (args(5), -1)
    val trackFactor   = Util.toDoubleWithDefault (args(6), -1)
    val minTrackDt    = Util.toIntWithDefault    (args(7), -1)
    val startNumFrames  = Util.toIntWithDefault(args(8), 2)
    val deltaNumFrames  = Util.toIntWithDefault(args(9), 1)

    val ipsSrc  = UtilImg.openAsIpsOrRaise   (args(10))
    val ipMask  = UtilImg.openAsIpOrRaise    (args(11))
    val dstDir  = new Name(args(12))
    require(startNumFrames >= 0)
    // A step of zero would make the range below fail.
    require(deltaNumFrames >= 1)
    dstDir.mkDir

    // For example, start 2, step 3 and 10 slices give 2, 5 and 8. The full stack is reached only
    // when the step lands on it. A start above the stack length writes nothing.
    for (numFrames <- startNumFrames to ipsSrc.length by deltaNumFrames) {
      val istSrcUse = ips2ist(ipsSrc take numFrames)
      val result    = new Flow(istSrcUse, widthXy, stepXy, widthT, stepT, subtAvgT = subtAvgT,
        Some(ipMask), sensitivity, trackFactor, minTrackDt).measure(verbose = false)
      // The number is zero-padded, so 5 becomes 0005.flow and names sort by frame count.
      val dstFilename = dstDir.addAsChild(f"$numFrames%04d.flow")
      UtilFile.string2file(result.updateTitle(args(10)).prepareStr.lines.get, dstFilename)
    }
  }
}
