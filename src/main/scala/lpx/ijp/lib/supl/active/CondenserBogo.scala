/*
 * Random search: each trial shuffles a flag array into a pattern, clusters and scores it, and the
 * best-scoring pattern and its cluster are kept.
 */
package lpx.ijp.lib.supl.active

/**
  * randomly select a feature pattern
  */
class CondenserBogo(nTrials : Int) extends Condenser {

  import lpx.ijp.lib.carta._
  import lpx.ijp.lib.rng.RngBase

  private def mkRandomFeaturePattern(rnd: RngBase, templateFlags: Array[Boolean]): FeaturePattern = {
    new FeaturePattern(rnd.shuffle(templateFlags))
  }

  override def condense(clusterGen: ClusterGenerator, clusterFiller: ClusterFiller, ft: FeatureFile, grp : GroupMgr,
                        scorer: GroupScore.Scorer,
                        numSelFt : Int,
                        templateTile : Cluster,
                        verbose : Boolean) : CondenserResult = {
    var bestScore = Double.MinValue
    var bestCl : Option[Cluster] = None
    var bestFp : Option[FeaturePattern] = None

    val rnd = RngBase()
    // Exactly numSelFt flags start true, so every shuffle selects the same count; numSelFt above
    // numVectorDim throws here.
    val flags = Array.fill[Boolean](ft.numVectorDim)(false)
    for (i <- 0 until numSelFt)
      flags(i) = true

    var i = 0
    while (i < nTrials) {
      val rndFp = mkRandomFeaturePattern(rnd, flags)
      val cl = clusterGen.generate(ft, templateTile, rndFp.pat, clusterFiller)
      val score = scorer.totalScore(cl, grp)
      // Strict comparison keeps the earliest of tied scores.
      if (score > bestScore) {
        bestScore = score
        bestCl = Some(cl)
        bestFp = Some(rndFp)
      }
      i += 1
    }

    // Fails if no trial beat Double.MinValue, as with nTrials of zero.
    require(bestCl.nonEmpty && bestFp.nonEmpty)
    CondenserResult(
      finalCluster = bestCl.get,
      featurePattern = bestFp.get)
  }
}
