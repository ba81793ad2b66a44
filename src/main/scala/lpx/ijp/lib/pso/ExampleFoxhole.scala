/*
 * Runs a particle swarm over the modified foxhole function within its limits. Each iteration it
 * prints the iteration number, seconds, best location and score, mean velocity, and the first
 * nPrintLoc particle locations, each with its score.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib._

object ExampleFoxhole extends Util.AppBase {
  import Util._

  def main(args:Array[String]) {
    if (args.size != 2)
      usage("<psoArg> <nPrintLoc>\npsoArg: " + PsoUtil.arg)

    val nPrintLoc = toIntWithDefault(args(1), 1)

    import ExampleFoxholeModifiedFunction._
    val psoRunner = PsoUtil.mkPsoRunner(args(0), limMin, limMax, eval)
    psoRunner.run { case (pso, sec, pBest, meanVel) =>
      val particleStr =
        (for (p <- pso.getParticleLocs.take(nPrintLoc)) yield {
          p.map(_.toString).mkString(" ") + " " + eval(p)
        }).mkString(" ")
      import pBest.{bestLoc, bestScore}
      println(s"${pso.iter} $sec ${bestLoc.map(_.toString).mkString(" ")} $bestScore ${meanVel}  $particleStr")
      false
    }
  }
}
