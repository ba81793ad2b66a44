/*
 * Command-line tool that parses forest settings and an ARFF file through DecForestCommon, insists
 * on bootstrap sampling, and computes feature importance with one of two builder methods picked by
 * mode. The result is either printed as the numBest best features or written to "-" as a Carta
 * feature pattern.
 */
package lpx.ijp.lib.supl

import scala.Array.canBuildFrom
import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.AppBase

object DecForestFeatureImportance extends AppBase
{
  def main(args: Array[String])
  {
    if (args.size!=5)
      usage("<dfArg> <arff> <mode:1|2> <numBest|0> <forCarta:t|f>\n"+
        DecForestCommon.argWithTitle)
    
    val (builder:DecForestBuilder, bootstrap, numTrees, numSel, maxPop, arff, _) =
      DecForestCommon.parseArgStrArff(args(0),args(1))
    require(bootstrap, "bootstrap must be true")
      
    val numBest = args(3).toInt
    val forCarta = Util.chrToBool(args(4))
      
    // No default case, so any mode other than "1" or "2" throws a MatchError.
    val importance = args(2) match {
      case "1" => {
        builder.calcFeatureImportance (
          arff, numTrees, numSel, maxPop)
      }
      case "2" => {
        builder.calcFeatureImportance2(
          arff, numTrees, numSel, maxPop)
      }
    }
    
    if (forCarta)
    	importance.featurePatternForCarta(numBest).saveFile("-")
    else
      // Print feature importance
      importance.printBest(numBest)
  }
}
