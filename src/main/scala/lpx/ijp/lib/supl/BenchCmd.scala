/*
 * Builds a step function that adds or multiplies by a parsed number, always advancing at least
 * one.
 */
package lpx.ijp.lib.supl

object BenchCmd {

  def mkNext(stepStr: String, stepArgStr: String): Int => Int = {
    val stepArg = stepArgStr.toDouble
    stepStr match {
      case "add"      => prev: Int => math.max((prev + stepArg).round.toInt, prev + 1)
      case "multiply" => prev: Int => math.max((prev * stepArg).round.toInt, prev + 1)
    }
  }

}
