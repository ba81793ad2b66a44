/*
 * Loads one ARFF file, applies combineAnnAsSupervised with the given annFrom and annTo values, and
 * displays the result.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl.Arff.Implicits._

object ArffCombineAnnAsSupervised extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 3) usage("<arff src> <annFrom> <annTo>")
    Arff loadFile args(0) combineAnnAsSupervised(args(1), args(2)) disp
  }
}
