/*
 * Exercises Arff operations on one file: it prints sizes, shuffles the samples, displays them,
 * splits into 3 parts and displays each, then rejoins the parts.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilVct._
import Arff.Implicits._

object ArffTestCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 1) usage("<arff file>")
    val arffOrg = Arff loadFile args(0)
    println("attr: %s, data: %s" format(arffOrg.attrsSize, arffOrg.dataSize))
    println("--- shuffleInSitu ---")
    val arff = arffOrg.shuffleSampleOrder()
    arff dispHeader()
    arff dispData()
    println("--- split ---")
    val arffs = arff split 3
    arffs foreach {
      a => println("***"); a dispData()
    }
    println("--- joinAll ---")
    // The parts are joined in reverse order, so the output lists the last part first.
    Arff joinAll arffs.reverse dispData()
  }
}
