/*
 * Supplies a random Float vector of length dim, drawn from the given generator.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.rng.RngBase

trait PsoRndVctBase {
  def apply(rnd:RngBase, dim:Int):Array[Float]
}
