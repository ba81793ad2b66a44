/*
 * Declares the step every feature-selection strategy implements, returning a pattern with its
 * cluster, plus a shared rule that sizes the selection.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._

trait Condenser {
  def condense(clusterGen: ClusterGenerator,
               clusterFiller: ClusterFiller,
               ft: FeatureFile,
               grp : GroupMgr, scorer: GroupScore.Scorer,
               numSelFt : Int, templateTile: Cluster,
               verbose: Boolean): CondenserResult

  /**
   * A positive value is a count clamped to 1..numAllFeatures-1, e.g. 7 with 5 features gives 4;
   * otherwise it is a ratio, e.g. -0.3 of 10 gives 3, never below 1.
   */
  def calcNumSelFeatures(numOrRatioFt: Double, numAllFeatures : Int) : Int = {
    if (numOrRatioFt > 0) {
      math.max(math.min(math.round(numOrRatioFt).toInt, numAllFeatures-1), 1)
    }
    else
      math.max(math.round(numAllFeatures * math.abs(numOrRatioFt)).toInt, 1)
  }
}
