/*
 * Shuffles an ARFF's samples, then writes the first numWantFor1 samples to dst1 and the rest to
 * dst2.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilVct._
import Arff.Implicits._

object ArffRandomSplitCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 4) usage("<src arff> <numWantFor1:n|n%> <dst1 arff> <dst2 arff>")
    val arff = (Arff loadFile args(0)).shuffleSampleOrder()
    val n = arff.dataSize
    val numWantFor1 = args(1).last match {
      // Only leading digits are read, so "12.5%" means 12%. With 200 samples, "25%" gives 50.
      case '%' => (n * args(1).takeWhile(_.isDigit).toDouble / 100.0).round.toInt
      case _ => args(1).toInt
    }
    // The strict comparison guarantees that dst2 receives at least one sample.
    require(n > numWantFor1, "dataSize too small")
    new Arff(arff.relation, arff.attrs, arff.valLines take numWantFor1) writeFile args(2)
    new Arff(arff.relation, arff.attrs, arff.valLines drop numWantFor1) writeFile args(3)
  }
}
