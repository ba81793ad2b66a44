/*
 * Mixes the component-wise mode into LabelToVct, titled "mode".
 */
package lpx.ijp.plg.clust_util

trait VctMode extends VctBase {
  def titlePostfix = "mode"
  def combine(vs: Array[Array[Float]]) = new VctCombiners(vs).mode
}
