/*
 * Shared contract for the Vct* traits mixed into LabelToVct.
 */
package lpx.ijp.plg.clust_util

trait VctBase {
  def titlePostfix: String
  /** Combining vectors. */
  def combine(vs: Array[Array[Float]]): Array[Float]
}
