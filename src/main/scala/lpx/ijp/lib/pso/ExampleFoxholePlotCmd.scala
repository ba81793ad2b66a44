/*
 * Prints the function's values on a grid set by the command-line step. It writes one "i j value"
 * line per point, with a blank line after each row of fixed i.
 */
package lpx.ijp.lib.pso

import lpx.ijp.lib._

object ExampleFoxholePlotCmd extends Util.AppBase {
  import ExampleFoxholeModifiedFunction._
  import Util._

  def main(args:Array[String]) {
    if (args.size != 1)
      usage("<step>")

    val step = args(0).toFloat

    val stream = addStream(-5f, step) takeWhile (_ < 15f)
    for (i <- stream) {
      for (j <- stream)
        println(i + " " + j + " " + eval(Array(i,j)))
      println()
    }
  }
}
