/*
 * Splits a shuffled dataset into two halves and runs AdaBoostTestCmd.test on that same split for
 * each of the four variants, printing a method header before each run.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

object AdaBoostTestAllCmd extends AppBase {
  def main( args:Array[String] ) : Unit = {
    if( args.size != 4 )
      usage("<nIter> <printItv> <nBranch> <arff file>" )
    val arffs = Arff.loadFile( args(3) ).shuffleSampleOrder().split(2)
    val ( arffTrain, arffTest ) = (arffs(0), arffs(1) )

    for( sym <- Array('discr,'modest,'aima,'cvDiscr) ) {
      println( "# method: " +sym.toString )
      AdaBoostTestCmd.test( sym, args(0).toInt, args(1).toInt, args(2).toInt,
        arffTrain, arffTest )
    }
  }
}
