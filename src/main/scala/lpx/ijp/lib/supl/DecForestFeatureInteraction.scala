/*
 * Command-line tool that builds feature interactions from a bootstrapped forest over the ARFF data
 * and writes them to the destination file, using the output function that DistMatInputOutputUtil
 * maps to the format name given as the third argument.
 */
package lpx.ijp.lib.supl

import scala.Array.canBuildFrom
import lpx.ijp.lib.Util.AppBase

object DecForestFeatureInteraction extends AppBase
{
  def main(args: Array[String])
  {
    if (args.size!=4)
      usage("<dfArg> <arff> <%s> <dst-filename>\n".format(DistMatInputOutputUtil.names)+
        DecForestCommon.argWithTitle)
    
    val (builder:DecForestBuilder, bootstrap, numTrees, numSel, maxPop, arff, _) =
      DecForestCommon.parseArgStrArff(args(0),args(1))
    require(bootstrap, "bootstrap must be true")
    
    DistMatInputOutputUtil.name2outputFunc(args(2)) (
        args(3), builder.calcFeatureInteraction(
           arff, numTrees, numSel, maxPop))
  }
}
