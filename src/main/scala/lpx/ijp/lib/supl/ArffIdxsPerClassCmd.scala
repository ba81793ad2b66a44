/*
 * For each given classification ARFF file, prints the file name and then, per class, the sample
 * indices belonging to it. Regression files fail the require.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilVct._
import Arff.Implicits._

object ArffIdxsPerClassCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.isEmpty) usage("<arff file>...")
    args.foreach {
      f =>
        println("file: " + f)
        val arff = Arff loadFile f
        require(!arff.isRegression, "!isRegression")
        val idxsPerClass = arff.idxsPerClass
        val lastAttr = arff.attrs.last
        // lastAttr toFld i renders class number i as its field text for the label.
        for (i <- 0 until idxsPerClass.size) println("class: %s : %s" format(lastAttr toFld i, idxsPerClass(i) mkString " "))
    }
  }
}
