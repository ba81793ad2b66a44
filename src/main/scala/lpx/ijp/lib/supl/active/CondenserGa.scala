/*
 * Genetic-algorithm strategy: it fills the GA settings with islands, population, migration
 * interval, iterations and the selection cap, and supplies a fitness that clusters with a
 * candidate pattern and scores it. The best gene's pattern is clustered once more for the result.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._
import lpx.ijp.lib.ga
import lpx.ijp.lib.rng.RngBase

class CondenserGa (
                    iter: Int
                    , numIld: Int, popPerIld: Int, migItv: Int
                    ) extends Condenser {
  override def condense(clusterGen : ClusterGenerator, clusterFiller: ClusterFiller,
                        ft: FeatureFile, grp : GroupMgr, scorer: GroupScore.Scorer,
                        numSelFt : Int, templateTile : Cluster,
                        verbose : Boolean) : CondenserResult = {
    val fpGaParam =
      // popPerIld is passed on as popInIld. Settings not named here come from
      // FeaturePatternGa.defaultParam.
      FeaturePatternGa.defaultParam.copy(
        numIld = numIld,
        popInIld = popPerIld,
        migItv = migItv,
        iter = iter,
        maxSelect = numSelFt,
        fp2sc = fp => {
          // Fitness uses scorer.eval, not totalScore, paired with the cluster it was computed on.
          val newCl = clusterGen.generate(ft, templateTile, fp.pat, clusterFiller)
          (scorer.eval(newCl, grp), newCl)
        })
    // The start pattern comes from the feature file, and a new generator is made on each call.
    val bestGene = (new FeaturePatternGa.GaDriver(fpGaParam)).optimize(ga.ObserverNop, FeaturePattern.fromFeatureFile(ft), RngBase())
    CondenserResult(clusterGen.generate(ft, templateTile, bestGene.code.pat, clusterFiller),
    bestGene.code)
  }
}
