/*
 * Draws each of the dim components independently, with its own rnd.nextFloat() call.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.rng.RngBase

object PsoRndVctCube extends PsoRndVctBase {
  def apply(rnd:RngBase, dim:Int):Array[Float] = {
    val vct = Array.ofDim[Float](dim)
    for (i <- 0 until dim) {
      import rnd.Implicit._
      vct(i) = rnd.nextFloat()
    }
    vct
  }
}
