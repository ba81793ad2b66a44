/*
 * Searches Boolean codes of length len by particle swarm over the unit box: coordinates below 0.5
 * become true, and the code is scored by code2diff then diff2score.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib.Util._

object ExampleFloyd extends AppBase {
  import lpx.ijp.lib.ga.ExampleFloyd.{len, code2diff, diff2score}

  override def main(args: Array[String]): Unit = {
    if (args.length != 1) usage(
      "<psoArg>\n" +
      "psoArg: " + PsoUtil.arg)
    var lastScore = Float.MinValue
    PsoUtil.mkPsoRunner(args(0), limMin, limMax, eval0) run {
      (pso, sec, pBest, meanVel) =>
      val bestScore = pBest.bestScore
      // An unchanged best score ends the report with a carriage return, so the next report
      // overwrites this line.
      val endOfLine = if (lastScore == bestScore) "\r" else "\n"
      printf("%s %s %s %s %s%s",
        pso.iter,
        sec,
        bestScore,
        meanVel,
        pBest.bestLoc.map(_.toString()(2)).mkString,
        endOfLine)
      lastScore = bestScore
      false
    }
  }

  private val limMin : Array[Float] = Array.fill(len)(0f)
  private val limMax : Array[Float] = Array.fill(len)(1f)

  private def code2scoreOnce(code:Array[Boolean], p:Particle):Float =
    diff2score(code2diff(code)).toFloat

  private def eval0(p:Particle, loc:Array[Float]):Float = {
    val code = Array.ofDim[Boolean](len)
    for (i <- 0 until code.length)
      code(i) = loc(i) < 0.5
    code2scoreOnce(code, p)
  }
}
