/*
 * Command-line tool that estimates a confusion matrix for each ARFF file given after the first
 * argument. The first argument configures the forest and is parsed again with each file. For each
 * file it prints the file name, the matrix, the accuracy fields joined by tabs, and then the value
 * rows joined by tabs.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object DecForestConfusionMatrix extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.length < 2) usage("<dfArg> <arff...>\n" + DecForestCommon.argWithTitle)

    args.drop(1).foreach { filename =>
      val confMat = apply(filename, args(0))
      println(filename); println(confMat.toString); println(confMat.accuracyTextFields.mkString("\t"))
      println(confMat.valuesFieldsSeq.map(_ mkString "\t").mkString("\n"))
    }
  }

  private def apply(arffFilename: String, dfArg: String): ConfusionMatrix = {
    val (builder, bootstrap, numTrees, numSel, maxPop, arff, _) =
      DecForestCommon.parseArgStrArff(dfArg, arffFilename)
    // Classification only: a regression ARFF fails the second require with an
    // IllegalArgumentException, and bootstrapping must be enabled in dfArg.
    require(bootstrap, "bootstrap must be true")
    require(!arff.isRegression, "regression ARFF not supported")
    builder.estimateConfusionMatrix(arff, numTrees, numSel, maxPop)
  }
}
