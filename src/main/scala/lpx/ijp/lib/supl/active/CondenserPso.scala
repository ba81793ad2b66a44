/*
 * Particle-swarm strategy: it completes the argument string, runs a swarm over rank-coded
 * positions, and decodes the best position into the resulting cluster and feature pattern.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._

class CondenserPso(
                    arg : String
                    ) extends Condenser {
  // three fields only: fill in the remaining PSO arguments
  private val psoArg =
    // Splits on spaces, tabs or tildes; e.g. "s 100 20" becomes "s 100 20 - - - - - t - f".
    arg.split("[ \t~]+") match {
    case Array(_, _, _) =>
      s"""$arg - - - - - t - f"""
    case _ => arg
  }

  override def condense(clusterGen : ClusterGenerator, clusterFiller: ClusterFiller,
                        ft : FeatureFile, grp : GroupMgr,
                        scorer: GroupScore.Scorer,
                        numSelFt : Int, templateTile : Cluster,
                        verbose : Boolean) : CondenserResult = {
    val psoCoder = new FeaturePatternPsoCommon.RankMethod(clusterGen, clusterFiller, numSelFt)
    val resultParticle = (new FeaturePatternPso(psoCoder = psoCoder, ft = ft, grp=grp, templateTile = templateTile, scorer = scorer)).
      mkPsoRunner(psoArg).
      run((pso,sec,pBest,meanVel) => false)
    // Cluster and pattern both come from the same best location.
    val finalCl = psoCoder.clusterByLoc(ft, resultParticle.bestLoc, templateTile)._1
    val finalFp = psoCoder.toFeaturePattern(resultParticle.bestLoc)
    CondenserResult(finalCluster = finalCl, featurePattern = finalFp)
  }
}
