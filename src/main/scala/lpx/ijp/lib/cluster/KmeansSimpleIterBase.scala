/*
 * Runs `iter` independent clustering trials through the abstract `split`, in parallel, and returns
 * the trial with the smallest squared error. Each trial fills its own slot in three result arrays,
 * which are then scanned for the minimum.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util

trait KmeansSimpleIterBase {
  /**
   * One trial, returning the assignment per input vector, the means and the squared error.
   */
  def split(input:Array[Array[Float]], kGiven:Double, dim:Int, rnd:RngBase):(Array[Int], Array[Array[Float]], Float)
  
  def proc(input:Array[Array[Float]], kGiven:Double, iter:Int):(Array[Int], Array[Array[Float]], Float) = 
    proc(input, kGiven, input(0).length, iter, RngBase())
    
  def proc(input:Array[Array[Float]], kGiven:Double, iter:Int, rnd:RngBase):(Array[Int], Array[Array[Float]], Float) = 
    proc(input, kGiven, input(0).length, iter, rnd)
  
  def proc(input:Array[Array[Float]], kGiven:Double, dim:Int, iter:Int):(Array[Int], Array[Array[Float]], Float) = 
    proc(input, kGiven, dim, iter, RngBase()) 
    
  def proc(input:Array[Array[Float]], kGiven:Double, dim:Int, iter:Int, rnd:RngBase):(Array[Int], Array[Array[Float]], Float) = {
    
    val assigns = new Array[Array[Int]](iter)
    val means   = new Array[Array[Array[Float]]](iter)
    val sqErrs  = new Array[Float](iter)
    // One generator per thread index `thr`, each seeded from `rnd`, so concurrent trials never
    // draw from the same generator.
    val rnds    = Array.fill(Util.numProcessors)(RngBase(rnd.nextLong))
    
    Util.parallelIter(iter) {(idx, thr) =>
      val (i, f, e) = split(input, kGiven, dim, rnds(thr))
      assigns(idx) = i
      means(idx) = f
      sqErrs(idx) = e
    }
        
    //pick the one with the smallest squared-error
    var bestIdx = 0
    // `iter` must be at least 1, or these arrays are empty and this read throws.
    var bestSqErr = sqErrs(0)
    
    var i = 1
    while (i < iter) {
      // Strict less-than keeps the earliest trial on ties: errors 5, 3, 3 pick index 1.
      if (sqErrs(i) < bestSqErr) {
        bestIdx = i
        bestSqErr = sqErrs(i)
      }
      i += 1
    }
    
    (assigns(bestIdx), means(bestIdx), bestSqErr)
  }
}
