/*
 * Loads the first ARFF file, folds each further file into it with appendDimAsSupervised (passing
 * that file's name along), then displays the result.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl.Arff.Implicits._

object ArffAppendDimAsSupervisedCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size < 2) usage("<arff src1> <arff src2> ...")
    args.drop(1).foldLeft(Arff loadFile args(0)) {
      case (acc, arffFile) => acc appendDimAsSupervised(Arff loadFile arffFile, arffFile)
    } disp
  }
}
