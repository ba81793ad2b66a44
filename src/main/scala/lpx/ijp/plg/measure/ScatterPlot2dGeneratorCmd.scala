/*
 * Runs ScatterPlot2dGenerator from the command line. It reads a source stack, converts the eight
 * arguments into generator settings, and saves the result as a TIFF.
 */
package lpx.ijp.plg.measure

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util

object ScatterPlot2dGeneratorCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    // usage is called whenever the number of arguments is not eight.
    if (args.size != 8) {
      usage("<src> <genNumX> <genNumY> <idxForX> <idxFoxY> <bg> <drawing:num|coor|NUM> <dst>");
    }
    val istSrc = UtilImg.openAsIstOrRaise(args(0))
    val (drawing, idxForD) = args(6).toLowerCase match {
      case "num" => ('num, -1)
      case "coor" => ('coor, -1)
      // Any word other than num or coor is parsed as an integer row index for idx mode. A word
      // that is not a number makes toInt throw.
      case num => ('idx, num.toInt)
    }
    val istDst = new ScatterPlot2dGenerator(
      args(1).toInt, args(2).toInt,
      args(3).toInt, args(4).toInt, args(5).toFloat,
      drawing, idxForD
    ).apply(istSrc)
    UtilImg.saveAsTiff(istDst, args(7))
  }
}
