/*
 * Mixes the component-wise median into LabelToVct, titled "median".
 */
package lpx.ijp.plg.clust_util

trait VctMedian extends VctBase {
  def titlePostfix = "median"
  def combine(vs: Array[Array[Float]]) = new VctCombiners(vs).median
}
