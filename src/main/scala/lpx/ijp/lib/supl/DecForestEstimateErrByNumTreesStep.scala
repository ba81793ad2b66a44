/*
 * Sweeps the number of trees from start up to max, growing it by adding or by multiplying by step.
 * It estimates and prints the error at each count, using the other settings from dfArg.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object DecForestEstimateErrByNumTreesStep extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.length != 6) usage("<dfArg> <arff> <start> <'add'|'multi'> <step> <max>\n" +
                                DecForestCommon.argWithTitle)

    // The tree count parsed from dfArg is discarded; the sweep supplies it instead.
    val (builder, bootstrap, _, numSel, maxPop, arff, _) =
      DecForestCommon.parseArgStrArff(args(0), args(1))

    val start = args(2).toInt

    // Only "add" and "multi" are accepted; any other word throws a MatchError.
    val add = args(3) match {
      case "add" => true
      case "multi" => false
    }

    val step = args(4).toDouble
    val max = args(5).toInt
    require(bootstrap, "bootstrap must be true")

    println("#numTree err" + (if (arff.isRegression) "" else "(%)"))

    // Multiplication always advances by at least one. For example, with step 1.5 from 1, the
    // counts are 2 (1.5 rounded), 3, 5 (4.5 rounded), 8.
    val nextI: Int => Int = if (add) i => i + step.round.toInt
    else i => math.max((i * step).round.toInt, i + 1)
    val scaler = if (arff.isRegression) 1d else 100d

    // The lazy stream stops at the first count above max, and prints nothing if start exceeds max.
    Stream.iterate(start)(nextI).takeWhile(_ <= max).foreach { numTrees =>
      val err = scaler * builder.estimateErr(arff, numTrees, numSel, maxPop)
      println("%s %s".format(numTrees, err))
    }
  }
}
