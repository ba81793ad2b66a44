package lpx.ijp.lib.carta

import lpx.ijp.lib.pso.{Particle, PsoRunner, PsoUtil}

object FeaturePatternPsoCommon {
  /**
   * A particle's location holds one weight in [0, 1] a feature; the numSelFt features of the
   * highest weights are selected.
   */
  final class RankMethod(clusterGen: ClusterGenerator, clusterFiller: ClusterFiller, numSelFt: Int) {
    def toFeaturePattern(loc: Array[Float]): FeaturePattern = {
      val selected = loc.zipWithIndex.sortBy(-_._1).take(numSelFt).map(_._2).toSet
      FeaturePattern(Array.tabulate(loc.length)(selected.contains))
    }
    def clusterByLoc(ft: FeatureFile, loc: Array[Float], templateTile: Cluster): (Cluster, FeaturePattern) = {
      val fp = toFeaturePattern(loc)
      (clusterGen.generate(ft, templateTile, fp.pat, clusterFiller), fp)
    }
  }
}

/**
 * Feature selection by a particle swarm: a particle scores the grouping of the cluster that its
 * selected features give.
 */
final class FeaturePatternPso(psoCoder: FeaturePatternPsoCommon.RankMethod, ft: FeatureFile, grp: GroupMgr,
                              templateTile: Cluster, scorer: GroupScore.Scorer) {
  def mkPsoRunner(psoArg: String): PsoRunner = {
    val dim = ft.numVectorDim
    PsoUtil.mkPsoRunner(psoArg, Array.fill(dim)(0f), Array.fill(dim)(1f), (p: Particle, loc: Array[Float]) =>
      scorer.eval(psoCoder.clusterByLoc(ft, loc, templateTile)._1, grp).toFloat)
  }
}
