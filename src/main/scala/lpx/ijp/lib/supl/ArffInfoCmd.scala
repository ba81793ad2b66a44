/*
 * Prints a tab-separated table with one row per ARFF file: name, total cell count, attribute
 * count, sample count, and per-class sample counts.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilVct._
import Arff.Implicits._

object ArffInfoCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.isEmpty) usage("<arff file>...")
    println(Array("#filename", "attrsSize*dataSize", "attrsSize", "dataSize") mkString "\t")
    args.foreach {
      f =>
        val arff = Arff loadFile f
        // Regression files get an empty class-count column.
        val classCounts = if (arff.isRegression) "" else arff.counterPerClass mkString "\t"
        println(Seq(f, arff.attrsSize * arff.dataSize, arff.attrsSize, arff.dataSize, classCounts) mkString "\t")
    }
  }
}
