/*
 * Baseline strategy with no search: it builds the pattern straight from the feature file and
 * clusters with it, so scorer, group manager and selection count go unused.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._

object CondenserAll extends Condenser {
  override def condense(clusterGen: ClusterGenerator, clusterFiller: ClusterFiller,
                        ft: FeatureFile, grp: GroupMgr,
                        scorer: GroupScore.Scorer,
                        numSelFt: Int, templateTile: Cluster,
                        verbose: Boolean): CondenserResult = {
    val fpAll = FeaturePattern.fromFeatureFile(ft)
    val cl = clusterGen.generate(ft, templateTile, fpAll.pat, clusterFiller)
    CondenserResult(cl, fpAll)
  }
}
