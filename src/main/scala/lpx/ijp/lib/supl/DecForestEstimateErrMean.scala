/*
 * Runs numForLoop rounds over every ARFF file, re-parsing the forest settings and file on each
 * pass. For each file it prints the mean of numForMean error estimates.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase

object DecForestEstimateErrMean extends AppBase {
  import DecForestCommon._

  override def main(args: Array[String]) {
    if (args.size < 4) usage("<dfArg> <numForMean> <numForLoop> <arff...>\n" + argWithTitle)
    val dfArg = args(0)
    val numForMean = args(1).toInt
    val numForLoop = args(2).toInt

    for (j <- 0 until numForLoop; f <- args.drop(3)) {
      val (builder, bootstrap, numTrees, numSel, maxPop, arff, _) = parseArgStrArff(dfArg, f)
      require(bootstrap, "bootstrap must be true")
      // Classification errors are scaled to percent; regression errors stay raw.
      val scaler = if (arff.isRegression) 1.0 else 100.0
      val errs =
        for (_ <- 0 until numForMean) yield {
          scaler * builder.estimateErr(arff, numTrees, numSel, maxPop)
        }
      // A numForMean of 0 gives 0.0/0, which is NaN.
      val meanErr = errs.sum / errs.size
      println(f"$j/$numForLoop $numForMean $f $meanErr ${ if (arff.isRegression) "" else "%" }")
    }
  }

}
