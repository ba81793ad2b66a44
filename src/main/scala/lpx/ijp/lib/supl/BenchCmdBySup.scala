/*
 * Command-line benchmark that times how the cost of building and running an estimator grows with
 * the number of training rows used. For each estimator named after the seventh argument, process
 * walks a row-count series capped at the full training size. At each point it averages avgCount
 * runs of bySups. Each run samples training rows and times one build and one estimation on the
 * whole target data.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

object BenchCmdBySup extends Util.AppBase {

  def main(args: Array[String]): Unit = {
    if (args.length < 8)
      usage(
        "<train arff file> <tgt arff file|-> <rndSeed|-> <add|multiply> <start> <step> <avgCount> <estimators...>")

    val trainArff = Arff.loadFile(args(0))
    val arff = if (args(1) == "-") trainArff else Arff.loadFile(args(1))
    assert(trainArff.attrsSize == arff.attrsSize, "attrsSize mismatch")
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
    val maxSup = trainArff.dataSize

    // Appends the full row count when the series stops short, so the complete training set is
    // always measured.
    def addMax(useSups: Array[Int]) = if (useSups.last == maxSup) useSups else useSups ++ Array(maxSup)

    println(s"# estimator: $estimatorStr")
    val estimatorBuilder = Estimators.fromStr(estimatorStr)

    println("# nUseDim buildMilliSec(%s) testMilliSec(%s)".format(maxSup, tgtArff.dataSize))
    addMax(Util.createSeries(start, _ <= maxSup, next)).foreach { numSup =>
      var buildMsAcc = 0.0
      var estimateMsAcc = 0.0
      1 to avgCount foreach { _ =>
        val (buildMs, estimateMs) = bySups(numSup, trainArff, tgtArff, rnd, maxSup, estimatorBuilder)
        buildMsAcc += buildMs
        estimateMsAcc += estimateMs
      }
      println(f"$numSup ${buildMsAcc / avgCount} ${estimateMsAcc / avgCount}")
    }
    print("\n\n")
  }

  private def mkRng(args: Array[String]) = RngBase(args(2))

  private def bySups(numSup: Int, trainArff: Arff, tgtArff: Arff, rnd: RngBase, maxSup: Int,
                     estimatorBuilder: Arff => Estimator) = {
    // Shuffling every row index and keeping the first numSup picks distinct rows; e.g. maxSup 5
    // and numSup 2 might keep rows 3 and 0.
    val trainSelArff = trainArff.samplingByIndex(rnd.shuffle(Array.range(0, maxSup)).take(numSup))
    val (buildMs, _estimator) = Util.getBenchMs(1) { estimatorBuilder(trainSelArff) }
    // The target data is never reduced, so between points only the training sample changes.
    val (estimateMs, _) = Util.getBenchMs(1) { _estimator.estimateArffRetArray(tgtArff) }
    (buildMs, estimateMs)
  }

}
