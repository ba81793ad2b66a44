/*
 * Builds a sample distance matrix from forest settings and an ARFF dataset using the chosen
 * method, then writes it with the output function named by the fourth argument.
 */
package lpx.ijp.lib.supl

object DecForestProxMat extends lpx.ijp.lib.Util.AppBase {
  def main(args : Array[String]) : Unit = {
    if (args.size != 5) {
      usage("<dfArg> <arff> <method:normal|bincode|hop> <%s> <dst-filename>\n".format(DistMatInputOutputUtil.names) + DecForestCommon.argWithTitle)
    }

    val (builder, bootstrap, numTrees, numSel, maxPop, arff, isSingleClass) = DecForestCommon.parseArgStrArff(args(0), args(1))

    // The match runs after lowercasing, so "HOP" works. "-" is an alias for normal, and any other
    // string throws a MatchError.
    val method = args(2).toLowerCase match {
      case "-" | "normal" => 'normal  
      case "bincode" => 'bincode  
      case "hop" => 'hop  
    }

    val outputFunc = DistMatInputOutputUtil.name2outputFunc(args(3))
    val dstFilename = args(4)

    val mat = builder.calcSampleDistMat(arff, bootstrap, numTrees, numSel, maxPop, isSingleClass, method)

    outputFunc(dstFilename, mat)
  }
}
