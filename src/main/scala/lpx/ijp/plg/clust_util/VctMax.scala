/*
 * Mixes the component-wise maximum into LabelToVct, titled "max".
 */
package lpx.ijp.plg.clust_util

trait VctMax extends VctBase {
  def titlePostfix = "max"
  def combine(vs: Array[Array[Float]]) = new VctCombiners(vs).max
}
