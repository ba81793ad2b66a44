/*
 * Uncertainty sampling: a decision forest is trained on the known samples, and the unknown samples
 * with the lowest top class probability are queried, with random choice among ties.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.supl.{Arff, DecForest, DecForestBuilderParam, DecForestCommon, EstimatorProb}

final class QueryGeneratorDecForest(arg: String) extends QueryGenerator {
  private case class MaxProbAndIndex(prob: Float, idx: Int)
  private case class Param(dfbp: DecForestBuilderParam, numWantQuery: Int){
    def buildForest(arff: Arff): DecForest = dfbp.build(arff)
  }

  private val param: Param = {
    def parseArg(s: String): Param = {
      val flds = s.split("/")
      assert(flds.length == 2)
      Param(dfbp = flds(0) match {
        case "-" => DecForestCommon.parseArgToParamClass("E~G~f~100~-~-")
        case _ => DecForestCommon.parseArgToParamClass(flds(0))
      }, numWantQuery = flds(1).toInt)
    }
    parseArg(arg)
  }

  private val rnd = lpx.ijp.lib.rng.RngBase()

  def generateNewQueryIdxs(unknownArff: Arff, knownArff: Arff): Array[Int] = {
    val nUnknown: Int = unknownArff.dataSize
    // A count covering the whole pool returns every index; with no known samples no forest can be
    // trained, so the count is drawn at random.
    if (param.numWantQuery >= nUnknown) Array.range(0, nUnknown)
    else if (knownArff.isEmpty)
      rnd.pickSamples(Array.range(0, nUnknown), param.numWantQuery)
    else {
      val df: EstimatorProb = param.buildForest(knownArff).asInstanceOf[EstimatorProb]

      val arrMaxProb = (0 until nUnknown).map(i => {
        val prob = df.estimateClassProbNormalized(unknownArff(i)).max
        MaxProbAndIndex(prob, i)
      }).toArray
      val arrMaxProbSorted = arrMaxProb.sortBy(_.prob)
      // The threshold is the count-th lowest confidence, so ties widen the pool: probabilities
      // 0.4, 0.6, 0.6, 0.9 with count 2 give threshold 0.6 and three candidates, two of them
      // drawn; count must be at least 1.
      val thrProb: Float = arrMaxProbSorted(param.numWantQuery - 1).prob
      val candidates = arrMaxProbSorted.filter(_.prob <= thrProb).map(_.idx)
      rnd.pickSamples(candidates, param.numWantQuery)
    }
  }
}
