/*
 * Mixes the component-wise sum into LabelToVct, titled "sum".
 */
package lpx.ijp.plg.clust_util

trait VctSum extends VctBase {
  def titlePostfix = "sum"
  def combine(vs: Array[Array[Float]]) = new VctCombiners(vs).sum
}
