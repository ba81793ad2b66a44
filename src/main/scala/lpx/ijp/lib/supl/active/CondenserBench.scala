/*
 * Benchmarks a condenser by splitting a dataset into labelled and unlabelled rows, running
 * selection on each split and printing one score per round. iterate works out the split size and
 * selection size once per dataset, then hands each shuffled split to process.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.Arff

/**
  *
  * Run <iter> times:
  * Shuffles <arff> and divides it into two parts: annotated versus unannotated, according to <numOrRatioAnn>.
  *
  * Then, invoke @condenser to perform active feature selection,
  * using @clusterGenerator and @scorer
  */
class CondenserBench(
                      numOrRatioAnn : Double,
                      numOrRatioFt : Double,
                      clusterGenerator : ClusterGenerator,
                      clusterFiller: ClusterFiller,
                      scorer : GroupScore.Scorer,
                      somSize: Int,
                      condenser : Condenser
                    ) {

  /**
   * Shared starting cluster for every run, sized somSize by somSize.
   */
  private val templateTile = Cluster.init.updateSomSize(somSize, somSize)

  def iterate(arff: Arff, iter: Int): Unit = {
    val numVectors = arff.length
    // Positive means a count capped at the dataset size, e.g. 50 of 30 rows gives 30; zero or
    // negative means a ratio, e.g. -0.2 of 30 gives 6.
    val numAnn = if (numOrRatioAnn > 0)
      math.min(math.round(numOrRatioAnn).toInt, numVectors)
    else
      math.max(math.round(numVectors * math.abs(numOrRatioAnn)).toInt, 1)  // at least one
    val numSelFeatures = condenser.calcNumSelFeatures(numOrRatioFt, arff.attrsSize-1) // shouldn't count in the class-column

    // One generator is created before the loop, so each round draws its own shuffle from the same
    // stream.
    val rnd = RngBase.considerEnvVarAndCreate()
    for (i <- 0 until iter) {
      val (annArff, unAnnArff) = arff.shuffleSampleOrder(rnd).divideIntoTwo(numAnn)
      process(annArff, unAnnArff, numSelFeatures)
    }
  }

  private def process(annArff: Arff, unAnnArff: Arff, numSelFeatures: Int): Unit = {
    // Labelled and unlabelled rows go into one feature file, while groups come from the labelled
    // rows only.
    val ft = FeatureFile.createForActiveLearnerFromArffPair(unknownArff = unAnnArff, knownArff = annArff)
    val grp = GroupMgr.createFromArff(annArff)
    val condenseResult = condenser.condense(clusterGenerator, clusterFiller, ft = ft, grp = grp,
      scorer=scorer,
      numSelFt = numSelFeatures,
      templateTile = templateTile,
      verbose=true)
    // Re-clusters from the returned pattern instead of reusing finalCluster, so the printed score
    // comes from a fresh clustering.
    val finalScore = scorer.totalScore(clusterGenerator.generate(ft, templateTile, condenseResult.featurePattern.pat, clusterFiller), grp)
    println(finalScore)
  }
}
