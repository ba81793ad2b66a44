/*
 * Tab-separated form of the matrix command. For each arff file it prints the file name, the
 * toTsvString table ordered by class name, the fold count, accuracy and the three metric rows.
 * Every field in that output is joined by tabs rather than spaces.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object ConfusionMatrixOutTsvCmd extends Util.AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.length < 4) usage(
      "<fold|-1> <seed> <estimator> <arff file...>\n" +
      "Estimator: \n" + Estimators.fromStrFormat
    )

    val fold: Int = Util.toIntWithDefault(args(0), -1)
    val seed: Int = Util.toIntWithDefault(args(1), -1)
    val estimatorBuilder = Estimators.fromStr(args(2))
    val arffs = args.drop(3)

    arffs foreach { f =>
      val confMat = new ConfusionMatrixMaker(
          Arff.loadFile(f), fold, seed
        ).make(estimatorBuilder)
      println(confMat.fileTextFields(f).mkString("\t"))
      println(confMat.toTsvString.mkString("\n"))
      println(confMat.foldTextFields.mkString("\t"))
      println(confMat.accuracyTextFields.mkString("\t"))
      println(confMat.valuesFieldsSeq.map { _ mkString "\t" }.mkString("\n"))
    }
  }
}
