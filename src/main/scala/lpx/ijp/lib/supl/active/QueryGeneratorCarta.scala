/*
 * Picks queries by condensing a SOM tile: the slash-separated argument is parsed once into Parsed,
 * and each call builds a feature file from the unknown/known pair and groups from the known
 * samples, condenses them, and samples the final cluster with tile2queryIdxs. One random generator
 * and one template tile persist across calls, so successive calls share random state.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._
import lpx.ijp.lib.supl.Arff

final class QueryGeneratorCarta(arg: String) extends QueryGenerator {
  private val clusterFiller = ClusterFillerNop
  private val parsed: Parsed = {
    // With limit 6 any extra slashes stay inside the last field; the fields are ratio, cluster
    // generator, scorer, SOM side, condenser and annotation probability.
    val flds = arg.split("/", 6)
    assert(flds.length == 6)
    val numOrRatioFt: Double = flds(0).toDouble
    val clusterGen = ClusterGeneratorCommon.fromStr(flds(1)).get
    val scorer = GroupScore.getScorerFromSym(Symbol(flds(2)))
    val somSize = flds(3).toInt
    val condenser = CondenserParser(flds(4))
    val probAnn = flds(5).toDouble
    Parsed(numOrRatioFt, clusterGen, scorer, somSize, condenser, probAnn)
  }
  def generateNewQueryIdxs(unknownArff: Arff, knownArff: Arff): Array[Int] = parsed.optimize(unknownArff, knownArff)

  private case class Parsed(
    numOrRatioFt: Double, clusterGen: ClusterGenerator, scorer: GroupScore.Scorer,
    somSize: Int, condenser: Condenser, probAnn: Double
  ){
    private val rnd = lpx.ijp.lib.rng.RngBase()
    private val templateTile: Cluster = Cluster.init.updateSomSize(somSize, somSize)

    private def calcNumSelFeatures(arff: Arff): Int = condenser.calcNumSelFeatures(numOrRatioFt, arff.attrsSize - 1)

    def optimize(unknownArff: Arff, knownArff: Arff): Array[Int] = {
      val numSelFeatures = parsed.calcNumSelFeatures(unknownArff)
      val ft: FeatureFile = FeatureFile.createForActiveLearnerFromArffPair(unknownArff, knownArff)
      val grp: GroupMgr = GroupMgr.createFromArff(knownArff)
      val condenseResult = condenser.condense(
        clusterGen, clusterFiller, ft, grp, scorer, numSelFeatures, templateTile, verbose = false
      )
      // There is no fallback here, so if the draw fails in every unit the returned query is empty.
      tile2queryIdxs(condenseResult.finalCluster, ft, probAnn, rnd)
    }
  }
}
