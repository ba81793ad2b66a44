/*
 * Declares the distance test that each merge criterion is built on.
 */
package lpx.ijp.plg.round_vct

trait CriteriaBase {
  def isNear(v1: Array[Float], v2: Array[Float]): Boolean
}
