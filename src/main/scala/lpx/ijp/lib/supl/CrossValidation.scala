package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

/**
 * k-fold cross-validation: the samples, in random order, are split into fold parts; the n-th
 * combination tests part n and teaches with the others. A fold below 2 means leave-one-out.
 */
final class CrossValidation(arff: Arff, foldGiven: Int, rnd: RngBase) {
  /** seed -1 gives the default seed */
  def this(arff: Arff, foldGiven: Int, seed: Int) = this(arff, foldGiven, RngBase(seed.toString))

  val fold: Int = if (foldGiven >= 2) foldGiven min arff.dataSize else arff.dataSize

  private val parts = Util.distributeArr(rnd.randomOrder(arff.dataSize), fold)

  /** (teach, test) sample indexes of the n-th combination */
  def getNthCombinationIdxs(n: Int): (Array[Int], Array[Int]) =
    (parts.indices.filter(_ != n).flatMap(parts(_)).toArray, parts(n))

  /** (teach, test) of the n-th combination */
  def getNthCombination(n: Int): (Arff, Arff) = {
    val (teach, test) = getNthCombinationIdxs(n)
    (arff samplingByIndex teach, arff samplingByIndex test)
  }

  /** calls proc(n, teach, test) for every combination */
  def repeat(proc: (Int, Arff, Arff) => Unit): Unit =
    for (n <- 0 until fold) {
      val (teach, test) = getNthCombination(n)
      proc(n, teach, test)
    }
}

object CrossValidationTest {
  /** ratio of the samples of test whose estimate differs from their last value; for regression, the mean squared error */
  def test(test: Arff, estimate: Array[Float] => Float): Double =
    if (test.isRegression) test.valLines.map(v => math.pow(estimate(v) - v.last, 2)).sum / test.dataSize
    else test.valLines.count(v => estimate(v) != v.last).toDouble / test.dataSize
}

/** iter times a cross-validation of machine on arff (its folds in numThr threads) */
final class CrossValidationRepeat(arff: Arff, fold: Int, iter: Int, seed: Int,
    machine: Arff => Estimator, numThr: Int = Util.numProcessors) {

  lazy val result: CrossValidationRepeat.Result = {
    val start = System.currentTimeMillis
    val rnd = RngBase(seed.toString)
    val errs = Array.fill(iter) {
      val cv = new CrossValidation(arff, fold, rnd.create())
      val missed = Util.parallelMap(cv.fold, numThr) { (n, _) =>
        val (teach, test) = cv.getNthCombination(n)
        if (arff.isRegression) CrossValidationTest.test(test, machine(teach).estimate) * test.dataSize
        else machine(teach).test(test).numMiss
      }
      missed.sum.toDouble / arff.dataSize
    }
    val (mean, variance) = lpx.ijp.lib.Statistics.meanAndVariance(errs)
    new CrossValidationRepeat.Result(mean, math.sqrt(variance), System.currentTimeMillis - start)
  }
}

object CrossValidationRepeat {
  /** mean and sd of the error ratios (for regression, mean squared errors) of the repetitions, and the time taken */
  final class Result(val mean: Double, val sd: Double, val msec: Long) {
    val errPc = mean * 100.0
    val accPc = 100.0 - errPc
    def errSummary = "err: %.2f %% (sd %.2f %%)".format(errPc, sd * 100.0)
  }
}
