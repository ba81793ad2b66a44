/*
 * For each arff file after the third argument, runs cross-validation with the given fold count,
 * seed and estimator. It prints the file name, the padded matrix from toString, the fold count,
 * accuracy and per-class metrics, all space-separated.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object ConfusionMatrixCmd extends Util.AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.length < 4) usage(
      "<fold|-1> <seed> <estimator> <arff file...>\n" +
      "Estimator: \n" + Estimators.fromStrFormat
    )

    // A fold value below 2 makes ConfusionMatrixMaker use leave-one-out.
    val fold: Int = Util.toIntWithDefault(args(0), -1)
    val seed: Int = Util.toIntWithDefault(args(1), -1)
    val estimatorBuilder = Estimators.fromStr(args(2))

    args.drop(3) foreach { f =>
      val confMat = new ConfusionMatrixMaker(
          Arff.loadFile(f), fold, seed
        ).make(estimatorBuilder)
      println(confMat.fileTextFields(f).mkString(" "))
      println(confMat.toString)
      println(confMat.foldTextFields.mkString(" "))
      println(confMat.accuracyTextFields.mkString(" "))
      println(confMat.valuesFieldsSeq.map { _ mkString "   " }.mkString("\n"))
    }
  }
}
