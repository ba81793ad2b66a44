/*
 * Merges a pixel when it lies within the distance of the region's current mean vector.
 */
package lpx.ijp.plg.round_vct

trait DynMeanCriteria extends CriteriaBase {
  def isMerge(first: Array[Float], nei: Array[Float], accV: Array[Float], accNum: Int, tgt: Array[Float]): Boolean =
    accNum match {
      // With one member the running sum is the seed itself, so no division is needed; with 4
      // members, sum (8,4) is compared as mean (2,1).
      case 1 => isNear(accV, tgt)
      case x => isNear(accV.map(_ / x), tgt)
    }
}
