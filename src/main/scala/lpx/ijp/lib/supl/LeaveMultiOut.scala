/*
 * Estimates mean test error by repeatedly holding out one random row per class, training on the
 * remaining rows and scoring the held-out ones, with the iterations split across processor
 * threads.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.rng._

/**
 * Leave-multi-out is a variant of Leave-p-out.
 * Leave-multi-out stratify the class and randomly select p items.
 */
class LeaveMultiOut(arff: Arff, trainProc: Arff => Estimator) {
  private val idxs = arff.idxsPerClass
  private val nClasses = arff.attrs.last.binSize
  private val nProc = numProcessors

  def repeat(iter: Int): Double = {
    val rndForThrs = RngBase().makeChildren(nProc)
    // Each thread reuses its own pick buffer, so concurrent iterations don't write into a shared
    // array of held-out indices.
    val pickForThrs: Array[Array[Int]] = Array.fill(nProc)(Array.ofDim(nClasses))

    val accErr = Array.ofDim[Double](nProc)
    parallelIter(iter, nProc) { (idx, thr) =>
      val pick = pickForThrs(thr)
      Range(0, nClasses).foreach { i =>
        pick(i) = rndForThrs(thr).pickOne(idxs(i))
      }

      val (arffTest, arffTrain) = arff.separateByIndex(pick)
      val estimator = trainProc(arffTrain)
      accErr(thr) += CrossValidationTest.test(arffTest, estimator.estimate)
    }

    // The per-thread sums are added together and then divided by iter to give the mean error per
    // iteration.
    accErr.sum / iter
  }
}
