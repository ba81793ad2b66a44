/*
 * Runs the same cross-validation per arff file, but instead of the matrix it prints one line per
 * datum. Each line holds the datum's arff index, actual class and estimated class as numeric
 * codes.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object ConfusionMatrixListAllResultsCmd extends Util.AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.length < 4) usage(
      "<fold|-1> <seed> <estimator> <arff file...>\n" +
      "Estimator: \n" + Estimators.fromStrFormat
    )

    val fold: Int = Util.toIntWithDefault(args(0), -1)
    val seed: Int = Util.toIntWithDefault(args(1), -1)
    val estimatorBuilder = Estimators.fromStr(args(2))

    args.drop(3) foreach { f =>
      val confMat = new ConfusionMatrixMaker(
          Arff.loadFile(f), fold, seed
        ).make(estimatorBuilder)
      println(confMat.fileTextFields(f).mkString("  "))

      // Sorting by idxInArff restores file order, since resultElems is gathered fold by fold.
      confMat.resultElems.sortBy(_.idxInArff).foreach { resultElem =>
        println(resultElem.toFlds.mkString(" "))
      }
    }
  }
}
