/*
 * Measures flow on one file after smoothing it along time. Twelve positional arguments are parsed
 * strictly. The stack is blurred with a Gaussian along time, and the given number of slices is cut
 * from its head and tail. The remainder goes through Flow with the other options, and the result
 * is written to the named destination.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile
import lpx.ijp.plg.filter1d.Z

object MeasureWithGaussTAsPreprocessCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    //
    // Parsing args
    //
    if (args.length != 12) {
      usage(
          "<sdGaussAlongTime> <cutSlices> <widthXy> <stepXy> <widthT> <stepT> <subtAvgT> <sensitivity> <trackFactor> <minTrackDt> <srcFile> <dstFile>" +
          "\nexample: 3 4 16 1 -1 1 t 0.1 -1.0 2 src-file dst-file"
      )
    }
    //
    val sdGauss = args(0).toDouble
    val cutSlices = args(1).toInt
    val widthXy = args(2).toInt
    val stepXy = args(3).toInt
    val widthT = args(4).toInt
    val stepT = args(5).toInt
    val subtAvgT = Util.chrToBool(args(6))
    val sensitivity = args(7).toDouble
    val trackFactor = args(8).toDouble
    val minTrackDt = args(9).toInt
    val srcFile = args(10)
    val dstFile = args(11)
    // Gaussian smoothing along time, then cutting slices at head and tail
    val istPreprocessed = {
      import Z._
      // The order matters: gauss runs first, then cutHeadAndTail drops the edge slices.
      cutHeadAndTail(cutSlices)(gauss(sdGauss)(UtilImg.openAsIstOrRaise(srcFile)))
    }
    val result = new Flow(istPreprocessed, widthXy, stepXy, widthT, stepT, subtAvgT, None, sensitivity, trackFactor, minTrackDt).measure(false)
    // The result is titled with the source path, not an image title.
    UtilFile.string2file(result.updateTitle(srcFile).prepareStr.lines.get, dstFile)
  }
} // MeasureWithGaussTAsPreprocessCmd
