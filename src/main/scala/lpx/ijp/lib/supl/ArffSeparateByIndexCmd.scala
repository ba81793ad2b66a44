/*
 * Splits an ARFF with separateByIndex using a colon-separated index list, such as "3:1:42" giving
 * Array(3, 1, 42), and writes the two parts to separate files.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl.Arff.Implicits._

object ArffSeparateByIndexCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 4) usage("<arff src> <idxs(3:1:42:...)> <arffA dst> <arffB dst>")
    val (arffA, arffB) = (Arff loadFile args(0)) separateByIndex(args(1) split ":" map (_.toInt))
    arffA writeFile args(2)
    arffB writeFile args(3)
  }
}
