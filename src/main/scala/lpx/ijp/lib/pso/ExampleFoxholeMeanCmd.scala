/*
 * Averages, over iterMean separate PSO runs, the elapsed seconds, global best score and mean
 * absolute velocity at each iteration, then prints one line per iteration. A first runner, built
 * but not run, only supplies the iteration count that sizes the accumulators.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib._

object ExampleFoxholeMeanCmd extends Util.AppBase {
  def main(args:Array[String]) {
    if (args.size != 2)
      usage("<psoArg> <iterForMean>\npsoArg: " + PsoUtil.arg)

    import ExampleFoxholeModifiedFunction._

    val iterNum = PsoUtil.mkPsoRunner(args(0), limMin, limMax, eval).iterNum
    assert(iterNum > 1)

    val iterMean = args(1).toInt
    val accSec = Array.ofDim[Float](iterNum)
    val accScore = Array.ofDim[Float](iterNum)
    val accMeanAbsVal = Array.ofDim[Float](iterNum)
    for (j <- 0 until iterMean) {
      val psoRunner = PsoUtil.mkPsoRunner(args(0), limMin, limMax, eval)
      psoRunner.run { case (pso, sec, pBest, meanVel) =>
        // Iterations count from 1, so iteration k goes to index k-1, and any past iterNum are
        // dropped.
        if (pso.iter <= iterNum) {
          accSec(pso.iter - 1) += sec.toFloat
          accScore(pso.iter - 1) += pso.getGlobalBestParticle.bestScore
          accMeanAbsVal(pso.iter - 1) += pso.getMeanAbsVel
        }
        false
      }
    }
    for (i <- 0 until iterNum)
      // Printed index i holds iteration i+1.
      println(s"$i ${accSec(i) / iterMean} ${accScore(i) / iterMean} ${accMeanAbsVal(i) / iterMean}")
  }
}
