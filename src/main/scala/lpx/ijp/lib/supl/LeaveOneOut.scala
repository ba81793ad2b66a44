/*
 * Estimates a trained estimator's error by leave-one-out cross-validation. The data is split into
 * arff.dataSize bins in random order, and repeat tests each bin against an estimator trained on
 * all the other bins, running in parallel and returning the mean error.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util

/**
  * Leave-one-out
  */
class LeaveOneOut(arff:Arff, trainProc:(Arff)=>Estimator) {

  private val bins : Array[Arff] = {
    val bins = arff.split(arff.dataSize)
    RngBase().shuffleInSitu(bins)
    bins
  }
  
  
  private def getNthCombination(n:Int) : (Arff, Arff) = {
    val test = (bins(n))
    // The slices before and after n leave out exactly bin n.
    val joinSrcArr = bins.slice(0,n) ++ bins.slice(n+1,bins.length)
    val teach = Arff.joinAll(joinSrcArr)
    (teach, test)
  }
 
 
  def repeat(verbose:Boolean) = {
    var accErr = 0d
    var nTest = 0
    Util.parallelIter(bins.length){ (idx, thr) =>
      //building
      val (teach, test) = getNthCombination(idx)
      val estimator = trainProc(teach)
      //estimation
      val err = CrossValidationTest.test(test, estimator.estimate)
      // Parallel workers share these totals, so updates are locked.
      this.synchronized{
        accErr += err
        nTest += 1
      }
      if(verbose && thr == 0) println("%s/%s %s".format(nTest, bins.length, accErr/nTest))
    }
    // With no bins, nTest stays 0 and this gives NaN.
    accErr / nTest
  }
  
}
