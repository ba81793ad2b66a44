/*
 * Prints the estimated forest error for each ARFF file given after the first argument, which is
 * parsed as the forest configuration.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object DecForestEstimateErr extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.length < 2) usage("<dfArg> <arff...>\n" + DecForestCommon.argWithTitle)

    args.drop(1).foreach { filename =>
      val (arff, d) = apply(filename, args(0))
      // Classification error is a fraction, so it is printed multiplied by 100 as a percentage;
      // regression error is printed unchanged.
      if (arff.isRegression) println("filename: %s err: %s".format(filename, d))
      else println("filename: %s err: %s".format(filename, d * 100) + " %")
    }
  }

  /**
   * Also returns the parsed Arff, because main needs it to decide whether to scale the error.
   */
  def apply(arffFilename: String, dfArg: String): (Arff, Double) = {
    val (builder, bootstrap, numTrees, numSel, maxPop, arff, _) =
      DecForestCommon.parseArgStrArff(dfArg, arffFilename)
    require(bootstrap, "bootstrap must be true")
    (arff, builder.estimateErr(arff, numTrees, numSel, maxPop))
  }
}
