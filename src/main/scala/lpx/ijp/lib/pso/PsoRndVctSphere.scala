/*
 * Takes the vector from HyperSphere.getRandVctInVol and replaces each component with its absolute
 * value as a Float, so every entry is non-negative.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.rng.RngBase
import math.abs

object PsoRndVctSphere extends PsoRndVctBase {
  def apply(rnd:RngBase, dim:Int):Array[Float] = {
    val vct = lpx.ijp.lib.rng.HyperSphere.getRandVctInVol(rnd, dim)
    val ret = Array.ofDim[Float](dim)
    for (i <- 0 until dim) { ret(i) = abs(vct(i)).toFloat }
    ret
  }
}
