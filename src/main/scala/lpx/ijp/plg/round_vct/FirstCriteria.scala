/*
 * Merges a pixel when it lies near the region's seed vector.
 */
package lpx.ijp.plg.round_vct

trait FirstCriteria extends CriteriaBase {
  def isMerge(first: Array[Float], nei: Array[Float], accV: Array[Float], accNum: Int, tgt: Array[Float]) = isNear(first, tgt)
}
