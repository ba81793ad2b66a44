/*
 * Mixes the component-wise minimum into LabelToVct, titled "min".
 */
package lpx.ijp.plg.clust_util

trait VctMin extends VctBase {
  def titlePostfix = "min"
  def combine(vs: Array[Array[Float]]) = new VctCombiners(vs).min
}
