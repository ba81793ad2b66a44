/*
 * Command-line benchmark that times how the cost of building and running an estimator grows with
 * the number of attributes kept. main loads the training and target data, builds the step function
 * and runs process once for each estimator name after the seventh argument. A generator is built
 * from the seed argument for each of these calls. process walks a series of attribute counts and
 * averages repeated byDim runs. Each byDim run draws a random attribute subset and times one build
 * and one estimation.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

object BenchCmdByDim extends Util.AppBase {

  def main(args: Array[String]): Unit = {
    if (args.length < 8)
      usage(
        "<train arff file> <tgt arff file|-> <rndSeed|-> <add|multiply> <start> <step> <avgCount> <estimators...>")

    val trainArff = Arff.loadFile(args(0))
    val arff = if (args(1) == "-") trainArff else Arff.loadFile(args(1))
    require(trainArff.attrsSize == arff.attrsSize, "attrsSize mismatch")
    val next = BenchCmd.mkNext(args(3), args(5))
    val start = args(4).toInt
    val avgCount = args(6).toInt
    args.drop(7).foreach { process(_, trainArff, arff, mkRng(args), start, next, avgCount) }
  }

  private def process(
      estimatorStr: String,
      trainArff: Arff,
      tgtArff: Arff,
      rnd: RngBase,
      start: Int,
      next: Int => Int,
      avgCount: Int) {
    // Appends totalDim when the series does not already end on it, so the full attribute set is
    // always measured; e.g. [1, 4, 7] with totalDim 8 becomes [1, 4, 7, 8].
    def addMax(useDims: Array[Int], totalDim: Int) =
      if (useDims.last == totalDim) useDims else useDims ++ Array(totalDim)

    println(s"# estimator: $estimatorStr")
    val estimatorBuilder = Estimators.fromStr(estimatorStr)

    // The last attribute is left out of the count because byDim keeps it in every run.
    val totalDim = trainArff.attrsSize - 1

    println("# nUseDim buildMilliSec(%s) testMilliSec(%s)".format(trainArff.dataSize, tgtArff.dataSize))
    addMax(Util.createSeries(start, _ <= totalDim, next), totalDim).foreach { useDim =>
      var buildMsAcc = 0.0
      var estimateMsAcc = 0.0
      // Each repeat draws a new subset from the shared generator, so the printed times average
      // over avgCount selections.
      1 to avgCount foreach { _ =>
        val (buildMs, estimateMs) = byDim(useDim, trainArff, tgtArff, rnd, estimatorBuilder, totalDim)
        buildMsAcc += buildMs
        estimateMsAcc += estimateMs
      }
      println(f"$useDim ${buildMsAcc / avgCount} ${estimateMsAcc / avgCount}")
    }
    print("\n\n")
  }

  private def mkRng(args: Array[String]) = RngBase(args(2))

  private def byDim(useDim: Int, trainArff: Arff, tgtArff: Arff, rnd: RngBase,
                    estimatorBuilder: Arff => Estimator, totalDim: Int) = {
    // the last attribute is always kept
    val selectors = rnd.shuffle(Array.fill[Boolean](useDim)(true) ++ Array.fill[Boolean](totalDim - useDim)(false)) ++ Array(true)
    val trainSelArff = trainArff.filterAttrs(selectors)
    // With "-" as the target argument both names point to the same Arff, so the filtered training
    // data is reused instead of being filtered twice.
    val tgtSelArff = if (trainArff == tgtArff) trainSelArff else tgtArff.filterAttrs(selectors)
    val (buildMs, _estimator) = Util.getBenchMs(1) { estimatorBuilder(trainSelArff) }
    // Estimation runs on the target data reduced to the same attributes the estimator was built
    // on.
    val (estimateMs, _) = Util.getBenchMs(1) { _estimator.estimateArffRetArray(tgtSelArff) }
    (buildMs, estimateMs)
  }

}
