/*
 * Mixes the component-wise mean into LabelToVct, titled "mean".
 */
package lpx.ijp.plg.clust_util

trait VctMean extends VctBase {
  def titlePostfix = "mean"
  def combine(vs: Array[Array[Float]]) = new VctCombiners(vs).mean
}
