/*
 * Tunes two forest hyperparameters, the number of selected attributes and max pop, by particle
 * swarm optimization on one ARFF file. Each particle location is floored and clamped to an integer
 * pair and scored as one minus the builder's estimated error. The score is averaged over every
 * evaluation of the same pair, kept in a hash map shared across evaluations. Each iteration prints
 * the iteration, seconds, the evaluation count for the best pair, the best error in percent, the
 * mean velocity and the pair.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.pso.Pso
import lpx.ijp.lib.pso.PsoUtil
import scala.collection.mutable.HashMap
import lpx.ijp.lib.pso.Particle

object DecForestOptimizeHyperParmsByPso extends Util.AppBase {
  def main(args:Array[String]):Unit = {
    if (!(args.length == 4)) {
      usage(
          "<dfArg> <arff> <psoArg> <verbose:t|f>\n" +
          DecForestCommon.argWithTitle + "\n" + 
          "psoArg: " + PsoUtil.arg)
    }
    val (dfBuilder, bootstrap, numTrees, _, _, arff, _) = DecForestCommon.parseArgStrArff(args(0), args(1))
    require(bootstrap, "bootstrap must be true")
    val psoArg = args(2)
    val verbose = Util.chrToBool(args(3))
    proc(dfBuilder, arff, numTrees, psoArg, verbose)
  }
  
  /**
   * convert the loc to two hyper parms: number of selected attrs & max pop.
   */
  private def locToHyperParms(loc:Array[Float], arff:Arff):(Int, Int) = {
    // Floors the value, then clamps it to 1..attrsSize-1; for example, loc(0)=7.9 with 5
    // attributes gives min(max(7,1),4)=4.
    val numSel = math.min(math.max(math.floor(loc(0)).toInt,1), arff.attrsSize-1)
    val maxPop = math.max(math.floor(loc(1)).toInt,1)
    (numSel, maxPop)
  }
  
  private def eval(p:Particle, loc:Array[Float], dfBuilder:DecForestBuilder, arff:Arff,
      numTrees:Int, hash:HashMap[(Int, Int), (Int, Float)]):Float = {
    val k = locToHyperParms(loc, arff)
    val (numSel,maxPop) = k
    val accuracy = 1f - dfBuilder.estimateErr(arff, numTrees, numSel, maxPop, 1).toFloat
    val (counter, sumAccuracy) = hash.getOrElse(k, (0, 0f))
    val newEntry = (counter + 1, sumAccuracy + accuracy)
    hash(k) = newEntry
    val meanAccuracy = newEntry._2 / newEntry._1
    // Repeated pairs are scored by their running mean. When the particle's best location maps to
    // this same pair, its best score is overwritten with the new mean, so it can also go down.
    if (locToHyperParms(p.bestLoc, arff) == k) {
      // NOTE: How many times the evalation function invoked for this particle in the original PSO algorithm?
      p.bestScore = meanAccuracy
    }
    meanAccuracy
  }

  private def proc(dfBuilder:DecForestBuilder, arff:Arff,
    numTrees:Int,
    psoArg:String, verbose:Boolean) {
    val limMin = Array[Float](1, 1)
    val limMax = Array[Float](arff.attrsSize, arff.dataSize / 2f)
    println("range: numSel %s %s, maxPop: %s %s".format(
        limMin(0),limMax(0),limMin(1),limMax(1)))
    val hash = new HashMap[(Int, Int), (Int, Float)]()
    var lastErr:Float = Float.MaxValue
    PsoUtil.mkPsoRunner(psoArg, limMin, limMax, 
        (p:Particle,loc:Array[Float]) => eval(p, loc, dfBuilder, arff, numTrees, hash)
      ).run{ (pso:Pso, sec:Double, pBest:Particle, meanVel:Double) =>
        val bestErr = (1f - pBest.bestScore)*100
        val bestLoc = pBest.bestLoc
        val locStr = {
          val (numSel, maxPop) = locToHyperParms(bestLoc, arff)
          "%s %s".format(numSel, maxPop)
        }
        // When not verbose and the best error is unchanged, a carriage return lets the next status
        // line overwrite this one.
        val endOfLine = if (!verbose && lastErr == bestErr) "\r" else "\n"
        print("%s %s %s %s %s %s%s".format(
            pso.iter, sec,
            hash(locToHyperParms(bestLoc, arff))._1, bestErr, meanVel,
            locStr, endOfLine))
        lastErr = bestErr
        false
      }
  }
}
