/*
 * Picks queries from a SOM tile that the "etbs" cluster generator builds over the features of the
 * unknown/known pair, taking at most one unannotated sample per unit, each kept with probability
 * probAnn. If that draw keeps nothing, one unannotated sample of the tile is picked at random, so
 * the query is never empty.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.carta._
import lpx.ijp.lib.supl.Arff

final class QueryGeneratorEtSom(arg: String)  extends QueryGenerator {
  private val flds: Array[String] = arg.split("/")

  assert(flds.length == 2)

  /**
   * The argument is somSize/probAnn, and probAnn must lie in (0, 1].
   */
  private val sizeAndProb: (Int, Float) = (flds(0).toInt, flds(1).toFloat)
  private val somSize: Int = sizeAndProb._1
  private val probAnn: Float = sizeAndProb._2
  require(probAnn > 0 && probAnn <= 1)

  private val clusterGenerator: ClusterGenerator = ClusterGeneratorCommon.fromStr("etbs").get
  private val clusterFiller = ClusterFillerNop

  private val initialTile: Cluster = Cluster.init.updateSomSize(somSize, somSize)
  private val rnd = lpx.ijp.lib.rng.RngBase()
  def generateNewQueryIdxs(unknownArff: Arff, knownArff: Arff): Array[Int] = {
    val ft: FeatureFile = FeatureFile.createForActiveLearnerFromArffPair(unknownArff, knownArff)
    val initFeaturePattern: FeaturePattern = FeaturePattern.fromFeatureFile(ft)

    val tile = clusterGenerator.generate(ft, initialTile, initFeaturePattern.pat, clusterFiller)

    val selected = tile2queryIdxs(tile, ft, probAnn, rnd)
    if (selected.nonEmpty) selected else Array(rnd.pickOne(getUnannotated(tile, ft)))
  }
}
