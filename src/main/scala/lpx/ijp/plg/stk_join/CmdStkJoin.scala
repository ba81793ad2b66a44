/*
 * Command-line entry: opens each named source as a stack, joins them in argument order along the
 * given axis, and saves the result under the destination name.
 */
package lpx.ijp.plg.stk_join

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilImg._

/**
 * CUI for stack join
 */
object CmdStkJoin extends AppBase {
  def main(args: Array[String]): Unit = {
    // Four arguments are the minimum, which means at least two sources.
    if (args.size < 4) { usage("<x|y|z> <dst name> <src names...>") }

    val mode = Symbol(args(0))
    val dst = args(1)
    val srcs = args.drop(2)
    val ists = srcs map { openAsIstOrRaise(_) }
    saveAs(StkJoin.procStks(ists, mode), dst)
  }
}
