/*
 * Searches a grid of C and gamma values for the libsvm settings with the lowest mean
 * cross-validation error, optionally on a random subsample of the data. The candidate pairs are
 * built once, at construction. build then scores each pair with a single-repeat cross-validation
 * and returns the winning pair together with the caller's scaler and weights.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

final class DrvLibsvmHyperParamOptimizerByGridSearch(
    seed: Int,
    scaledArff: Arff,
    svmType: Int,
    isRbf: Boolean,
    cvPop: Double,
    cvFold: Int,
    step: Double,
    scaler: Scaler,
    weights: Array[Double],
    verbose: Boolean) {

  require(step > 0.0, "step must be > 0.0")

  //calculates ranges of parameters g and c for grid-search
  //log2(c) runs from cLogBegin up to, but excluding, cLogEnd
  //log2(g) runs from gLogBegin up to, but excluding, gLogEnd
  private val cLogBegin = -5.0;
  private val cLogEnd = 15.0;
  private val cLogStep = step;

  private val gLogBegin = -15.0;
  private val gLogEnd = 3.0;
  private val gLogStep = step;

  private val parms = Util.accArr { buf: collection.mutable.ArrayBuffer[(Double, Double)] =>
    for (
      cLog <- Util.addStream(cLogBegin, cLogStep).takeWhile(_ < cLogEnd);
      c = math.pow(2.0, cLog)
    ) {
      if (isRbf) {
        for (gLog <- Util.addStream(gLogBegin, gLogStep).takeWhile(_ < gLogEnd))
          buf += ((c, math.pow(2.0, gLog)))
      } else {
        // Linear kernels ignore gamma, so -1.0 is stored here; DrvLibsvm turns any non-positive
        // gamma into its default.
        buf += ((c, -1.0))
      }
    }
  }

  private val sampledArff = cvPop match {

    case 0.0 =>
      //use original arff
      scaledArff

    case x =>
      val pop = //pop is rounded population size for hyper parameter optimization
        // A positive cvPop is a row count and a negative one is a fraction of the rows, both
        // capped at dataSize: with 1000 rows, -0.3 gives 300 and 5000 gives 1000.
        if (x > 0) (math.min(x, scaledArff.dataSize)).round.toInt
        else (math.min(scaledArff.dataSize * (-x), scaledArff.dataSize)).round.toInt

      pop match {
        case x if x == scaledArff.dataSize =>
          //use original arff
          scaledArff
        case pop =>
          scaledArff.shuffleSampleOrder().divideIntoTwo(pop)._1
      }

  }

  def build(numThr: Int = Util.numProcessors): DrvLibsvmOptimizedParam = {
    var (bestC, bestG) = parms(0)
    var bestErr = Double.MaxValue
    // Rows are already scaled, so the folds get ScalerNop instead of the caller's scaler, which is
    // passed only to the returned result.
    val scalerNop = new ScalerNop(sampledArff)
    val counter = Stream.from(1).iterator

    for ((paramC, paramG) <- parms) {

      val result =
        (new CrossValidationRepeat(
          sampledArff,
          cvFold,
          1,
          seed,
          { teach: Arff =>
            new DrvLibsvm(
              teach,
              svmType,
              isRbf,
              paramC,
              paramG,
              scalerNop,
              weights)
          },
          numThr)).result

      if (verbose)
        println("%s/%s C:%s G:%s %s".format(counter.next, parms.size, paramC, paramG, result.errSummary))

      // The strict comparison keeps the earliest pair when two pairs tie.
      if (result.mean < bestErr) {
        bestErr = result.mean
        bestC = paramC
        bestG = paramG
      }
    }
    if (verbose)
      println("bestC: %s, bestG: %s".format(bestC, bestG))

    new DrvLibsvmOptimizedParam(svmType, isRbf, bestC, bestG, scaler, weights)
  }
}
