/*
 * Command-line runner that parses square size, step, both flags and a path, then saves Measure's
 * result over that same file as TIFF.
 */
package lpx.ijp.plg.estimate_noise

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilImg.{ openAsIstOrRaise, saveAsTiff }

object MeasureCmd extends AppBase {
  def main(args: Array[String]): Unit = {
    if (args.length != 5) usage("<sqSize> <step> <preSubAvgT?> <addPad?> < file (overwritten!)>")
    val sqSize = args(0).toInt
    val step = args(1).toInt
    // toBoolean throws on any text other than true or false.
    val preSubtAvgT = args(2).toBoolean
    val addPad = args(3).toBoolean
    val f = args(4)
    saveAsTiff(new Measure(preSubtAvgT, sqSize, step, addPad)(openAsIstOrRaise(f)), f)
  }
}
