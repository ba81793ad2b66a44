/*
 * Combines the SOM tile with forest uncertainty: the tile built by the "etbs" generator splits the
 * unannotated samples into units, each non-empty unit is chosen with probability probSelTile, and
 * in a chosen unit the sample with the lowest top class probability is queried. The forest is
 * retrained from the known samples on every call. With no known samples it draws at random, and
 * when no unit is chosen it queries the single most ambiguous unknown sample overall.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.Util._
import lpx.ijp.lib.carta._
import lpx.ijp.lib.supl.{Arff, DecForest, DecForestBuilderParam, DecForestCommon, EstimatorProb}

import scala.collection.mutable.ArrayBuffer

final class QueryGeneratorEtSomDecForest(arg: String) extends QueryGenerator {
  case class Param(somSize: Int, probSelTile: Float, decForestParam: DecForestBuilderParam){
    val templateTile: Cluster = Cluster.init.updateSomSize(somSize, somSize)
    def buildForest(arff: Arff): DecForest = decForestParam.build(arff)
  }
  private val param: Param = {
    def parseArg(s: String): Param = {
      val flds = s.split("/")
      // The format is somSize/probSelTile, with an optional third field giving the forest spec;
      // otherwise a default spec is used.
      assert(flds.length == 2 || flds.length == 3)
      Param(
        somSize = flds(0).toInt, probSelTile = flds(1).toFloat,
        decForestParam = if (flds.length == 2) DecForestCommon.parseArgToParamClass("E~G~f~100~-~-")
        else DecForestCommon.parseArgToParamClass(flds(2))
      )
    }
    parseArg(arg)
  }
  private val rnd = lpx.ijp.lib.rng.RngBase()

  private val clusterGenerator: ClusterGenerator = ClusterGeneratorCommon.fromStr("etbs").get
  private val clusterFiller = ClusterFillerNop

  def generateNewQueryIdxs(unknownArff: Arff, knownArff: Arff): Array[Int] = {
    val nUnknown = unknownArff.dataSize
    if (knownArff.isEmpty)
      // Draws about as many samples as the tile pass would select on average: somSize 4 and
      // probSelTile 0.3 give round(4.8) = 5, and never fewer than 1.
      rnd.pickSamples(Array.range(0, nUnknown), math.max(math.round(param.somSize * param.somSize * param.probSelTile), 1))
    else {
      val df: EstimatorProb = param.buildForest(knownArff).asInstanceOf[EstimatorProb]

      val ftAll = FeatureFile.createForActiveLearnerFromArffPair(unknownArff, knownArff)
      val selector = FeaturePattern.fromFeatureFile(ftAll).pat
      val tile = clusterGenerator.generate(ftAll, param.templateTile, selector, clusterFiller)

      def getMostAmbiguousSample(idxs: Array[Int]): Int = {
        val arrMaxProb = idxs.map(idx => {
          val prob = df.estimateClassProbNormalized(unknownArff(idx)).max
          new MaxProbAndIndex(prob, idx)
        })
        val arrMaxProbSorted = arrMaxProb.sortBy(_.prob)
        // The threshold is the minimum, so the candidates are exactly the samples tied for lowest
        // confidence; idxs must be non-empty.
        val thrProb: Float = arrMaxProbSorted(0).prob
        val candidates = arrMaxProbSorted.filter(_.prob <= thrProb).map(_.idx)
        rnd.pickOne(candidates)
      }
      val (selectedByProb, unknownSamples) = accArr((accSelectedByProb: ArrayBuffer[Int], accUnknownSamples: ArrayBuffer[Int]) => {
        for (y <- 0 until param.somSize; x <- 0 until param.somSize) {
          val unknownSampleInUnit = tile.getElemsFromXAndY(x, y)
            .filter(elem => ftAll(elem.id).x0 == 1).map(elem => ftAll(elem.id).z)
          accUnknownSamples ++= unknownSampleInUnit
          // The random draw happens only for non-empty units, so empty units consume no random
          // numbers.
          if (unknownSampleInUnit.nonEmpty && rnd.nextFloat() < param.probSelTile) {
            accSelectedByProb += getMostAmbiguousSample(unknownSampleInUnit)
          }
        }
      })
      if (selectedByProb.nonEmpty) selectedByProb
      else {
        Array(getMostAmbiguousSample(unknownSamples))
      }
    }
  }

  final private class MaxProbAndIndex(val prob: Float, val idx: Int)
}
