/*
 * Keeps only the first numWant samples of an ARFF file, with relation and attributes unchanged,
 * and displays the cropped data.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilVct._
import Arff.Implicits._

object ArffCropDataCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 2) usage("<arff file> <numWant>")
    val arff = Arff loadFile args(0)
    val numWant = args(1).toInt
    // Without this check, take would silently return fewer than numWant rows.
    require(arff.dataSize >= numWant, "dataSize too small")
    new Arff(arff.relation, arff.attrs, arff.valLines take numWant) disp
  }
}
