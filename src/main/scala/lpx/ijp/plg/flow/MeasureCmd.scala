package lpx.ijp.plg.flow

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile

object MeasureCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    //
    // Parsing args
    //
    if (args.length < 9) {
      usage(
          "<widthXy> <stepXy> <widthT> <stepT> <subtAvgT> <sensitivity> <trackFactor> <minTrackDt> <file...>" +
          "\nexample: 16 1 -1 1 t 0.1 -1.0 2 img-file => img-file.flow"
      )
    }
    // Each value falls back to its default when the argument does not parse, so a malformed option
    // does not stop the run.
    val widthXy = Util.toIntWithDefault(args(0), 16)
    val stepXy = Util.toIntWithDefault(args(1), 16)
    val widthT = Util.toIntWithDefault(args(2), -1)
    val stepT = Util.toIntWithDefault(args(3), 1)
    val subtAvgT = Util.toBooleanWithDefault(args(4), true)
    val sensitivity = Util.toDoubleWithDefault(args(5), -1)
    val trackFactor = Util.toDoubleWithDefault(args(6), -1)
    val minTrackDt = Util.toIntWithDefault(args(7), -1)
    // Each remaining argument is an image file; the result goes to "<file>.flow"
    args.drop(8).foreach { file =>
      val imp = UtilImg.openOrRaise(file)
      val result = new Flow(imp.getStack, widthXy, stepXy, widthT, stepT, subtAvgT, None, sensitivity, trackFactor, minTrackDt).measure(false)
      // The output name is the input path with ".flow" appended.
      UtilFile.string2file(result.updateTitle(imp.getTitle).prepareStr.lines.get, file + ".flow")
    }
  }
} // MeasureCmd
