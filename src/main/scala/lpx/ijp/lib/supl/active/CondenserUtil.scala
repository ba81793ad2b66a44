/*
 * Thin wrappers: optimize runs a condenser with verbose on, passing numSelFtMax straight through
 * as numSelFt, and two getters read the result's cluster and pattern.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._

object CondenserUtil {
  def optimize(numSelFtMax : Int, condenser: Condenser, clusterGen: ClusterGenerator,
               clusterFiller: ClusterFiller,
               ft: FeatureFile, grp: GroupMgr, scorer: GroupScore.Scorer,
               templateTile: Cluster): CondenserResult = {
    condenser.condense(clusterGen, clusterFiller, ft=ft, grp=grp, scorer=scorer,
      numSelFt = numSelFtMax, templateTile = templateTile, verbose=true)
  }

  def getFinalCluster(result : CondenserResult) = result.finalCluster

  def getFeaturePattern(result : CondenserResult) = result.featurePattern
}
