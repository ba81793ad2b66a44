/*
 * Merges a pixel when it lies near the pixel it was reached from.
 */
package lpx.ijp.plg.round_vct

trait NeighborCriteria extends CriteriaBase {
  def isMerge(first: Array[Float], nei: Array[Float], accV: Array[Float], accNum: Int, tgt: Array[Float]): Boolean = isNear(nei, tgt)
}
