/*
 * Mixes the component-wise variance into LabelToVct, titled "variance".
 */
package lpx.ijp.plg.clust_util

trait VctVariance extends VctBase {
  def titlePostfix = "variance"
  def combine(vs: Array[Array[Float]]) = new VctCombiners(vs).variance
}
