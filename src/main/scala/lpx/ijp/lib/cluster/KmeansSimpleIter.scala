package lpx.ijp.lib.cluster

import lpx.ijp.lib.rng.RngBase

/**
 *  The simple trial-and-error Kmeans algorithm.
 *  It run multiple iterations and pick the trial with the smallest squared-error.
 */
object KmeansSimpleIter extends KmeansSimpleIterBase {
  /**
   * Each trial is one full Kmeans run with the generator it is given.
   */
  def split(input:Array[Array[Float]], kGiven:Double, dim:Int, rnd:RngBase):(Array[Int], Array[Array[Float]], Float) = 
    Kmeans.proc(input, kGiven, dim, rnd)
}
