/*
 * Loads an ARFF file and writes it out again with writeFile under the destination name given
 * second.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilVct._
import Arff.Implicits._

object ArffConvCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 2) usage("<src arff file> <dst {arff|tsv|tif} file>")
    Arff loadFile args(0) writeFile args(1)
  }
}
