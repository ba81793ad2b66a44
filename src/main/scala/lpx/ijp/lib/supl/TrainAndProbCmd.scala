/*
 * Command-line entry that trains an estimator on one ARFF file and scores a target file, or the
 * training file itself when given "-". It then prints the per-row class probabilities in the
 * chosen format.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

/*
 * Train with train set, and estimate with test test.
 *
 */

object TrainAndProbCmd extends Util.AppBase {
  def main(args:Array[String]):Unit = {
    //handling arguments
    if (args.size != 4)
      usage(s"<estimator> <train arff file> <tgt arff file|-> <fmt:csv|tsv|->\nEstimator: \n${Estimators.fromStrFormat}")
    val estimatorBuilder = Estimators.fromStr(args(0))
    val trainArff = Arff.loadFile(args(1))
    val tgtArff = args(2) match {case "-" => trainArff; case _=> Arff.loadFile(args(2))}

    //training
    val estimator = estimatorBuilder(trainArff)
    // Only probability estimators yield the per-class arrays used below; any other kind fails here
    // with an IllegalArgumentException.
    require(estimator.isInstanceOf[EstimatorProb], "not estimatorProb")

    //estimation
    val res = new TrainAndProb(tgtArff).perform(estimator.asInstanceOf[EstimatorProb])
    println(res.summaryStr(args(3)))
  }
}
