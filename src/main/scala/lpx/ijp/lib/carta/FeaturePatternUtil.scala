/*
 * Helpers that expose a FeaturePattern's selected indices, their count and its selector string.
 */
package lpx.ijp.lib.carta

object FeaturePatternUtil {
  def lenOfIndexs(self:FeaturePattern):Int = self.numTrues
  def toIndexs(self:FeaturePattern):Array[Int] = (
    self.pat.zipWithIndex.filter(_._1).map(_._2)
  )

  def toString(self:FeaturePattern):String = self.getSelectorStr
}
