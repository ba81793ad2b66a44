/*
 * Runs cross-validation of a regression decision forest over each given ARFF file and prints one
 * tab-separated row per test vector: the actual answer, the mean of the per-tree estimates, their
 * standard deviation, then each tree's own estimate. CrossValidation receives the fold and seed
 * and calls the callback with training and test sets, and a fresh forest is built from each
 * training set.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.Statistics

object DecForestCrossValidationForRegressionCmd extends Util.AppBase {
  def main(args:Array[String]):Unit = {
    if(!(args.length >= 4)) {
      usage("<fold|-1> <seed|-> <dfArg> <arff file>...\n" +
      DecForestCommon.argWithTitle)
    }
    val fold = Util.toIntWithDefault(args(0), -1)
    val seed = Util.toIntWithDefault(args(1), -1)
    val dfParam = DecForestCommon.parseArgToParamClass(args(2))
    val files = args.drop(3)
    for(f <- files) {
      val arff = Arff.loadFile(f)
      if(files.length > 1) println(f)
      println(Seq("#answer", "estimated", "sd", "estimated-by-single-tree...").mkString("\t"))
      require(arff.isRegression, "not regression arff")
      (new CrossValidation(arff,fold,seed)).repeat(
        (i, teach, test) => {
          val df = dfParam.build(teach).asInstanceOf[DecForestForRegression]
          for(testVector <- test.valLines) {
            val acc = Util.accArr[String](acc => {
              acc += testVector.last.toString
              val estimatedByTrees = df.estimateEachTree(testVector)
              // The trees' estimates are turned into Doubles so the mean and variance describe
              // their spread, and the square root of the variance gives the sd column.
              val (mean, variance) = Statistics.meanAndVariance(estimatedByTrees map (_.toDouble))
              acc += mean.toString
              acc += math.sqrt(variance).toString
              acc ++= (estimatedByTrees map (_.toString))
            })
            println(acc.mkString("\t"))
          }
      })
    }
  }
}
