/*
 * Cross-validates a single arff file. It writes the tab-separated matrix, fold count, accuracy and
 * metric rows into an ImageJ result window through UtilIj.resultWin, instead of printing them.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilIj

object ConfusionMatrixOutTsvViaIjCmd extends Util.AppBase {

  override def main(args: Array[String]): Unit = {
    // Unlike the other commands, exactly four arguments are required, so only one file is
    // accepted.
    if (args.length != 4) usage(
      "<fold|-1> <seed> <estimator> <arff file>\n" +
      "Estimator: \n" + Estimators.fromStrFormat
    )

    val fold: Int = Util.toIntWithDefault(args(0), -1)
    val seed: Int = Util.toIntWithDefault(args(1), -1)
    val estimatorBuilder = Estimators.fromStr(args(2))
    val file = args(3)

    val confMat = new ConfusionMatrixMaker(
        Arff.loadFile(file), fold, seed
      ).make(estimatorBuilder)

    // One blank entry per table column: three label fields, the '|' separator, and one for each
    // class.
    UtilIj.resultWin(
      "ConfusionMatrix",
      Seq.fill(4 + confMat.nClass)("             ")
    ) { maker =>
      confMat.toTsvString.foreach { l => maker.writeln(l) }
      maker.writeln(confMat.foldTextFields.mkString("\t"))
      maker.writeln(confMat.accuracyTextFields.mkString("\t"))
      maker.writeln(confMat.valuesFieldsSeq.map { _ mkString "\t" }.mkString("\n"))
    }
  }
}
