/*
 * Joins the samples of every given ARFF file, in argument order, onto the first file's samples,
 * and displays the result.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl.Arff.Implicits._

object ArffJoinSamplesCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size < 2) usage("<arff src1> <arff src2> ...")
    args.drop(1).foldLeft(Arff loadFile args(0)) {
      case (acc, arffFile) => acc join (Arff loadFile arffFile)
    } disp
  }
}
