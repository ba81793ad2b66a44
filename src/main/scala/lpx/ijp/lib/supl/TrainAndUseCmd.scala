/*
 * Parses four command-line arguments, loads the training and target ARFF data, runs train-and-use
 * and prints the estimates.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object TrainAndUseCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    // Exactly four arguments are required; otherwise usage lists the accepted estimator strings.
    if (!(args.size == 4)) usage("<estimator> <train arff file> <tgt arff file|-> <fmt:arff|->\nEstimator: \n" + Estimators.fromStrFormat)
    val estimatorBuilder = Estimators.fromStr(args(0))
    val trainArff = Arff.loadFile(args(1))
    // "-" reuses the training set as the target set
    val tgtArff = if (args(2) == null || args(2) != "-") Arff.loadFile(args(2)) else trainArff
    val res = new TrainAndUse(trainArff, tgtArff).perform(estimatorBuilder)
    println(res.summaryStr(args(3)))
  }
}
