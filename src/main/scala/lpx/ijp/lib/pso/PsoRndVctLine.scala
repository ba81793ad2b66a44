/*
 * Draws one rnd.nextFloat() and repeats it in every component, so all dim entries are equal.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.rng.RngBase

object PsoRndVctLine extends PsoRndVctBase {
  def apply(rnd:RngBase, dim:Int):Array[Float] = {
    val r = { import rnd.Implicit._; rnd.nextFloat() }
    val vct = Array.ofDim[Float](dim)
    for (i <- 0 until dim) { vct(i) = r }
    vct
  }
}
