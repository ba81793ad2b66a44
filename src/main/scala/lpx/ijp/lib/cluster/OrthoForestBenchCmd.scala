/*
 * Command-line benchmark that, for each source file, trains a forest and times training,
 * empirical-prototype search and mean-error computation, printing leaf counts alongside. The
 * forest argument is one string of four whitespace-separated fields, so it has to be quoted as a
 * single shell argument; non-integer iteration counts fall back to 1.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff

object OrthoForestBenchCmd extends Util.AppBase {
  override def main( args: Array[ String ] ) {
    if ( args.length < 4 )
      usage( "<ofArg> <trainIter> <searchIter> <srcArff...>\nofArg: " + OrthoForestUtil.arg )
    val params = OrthoForestUtil.parseArg( args( 0 ) )
    val trainIter = Util.toIntWithDefault( args( 1 ), 1 )
    val searchIter = Util.toIntWithDefault( args( 2 ), 1 )
    for ( f <- args.drop( 3 ) ) {
      println( f )
      val arff = Arff.loadFile( f )
      val orthoForest = Util.withBenchMs( "train", trainIter ) { params.mkForest( arff ) }
      println( "numTotalLeaves: " + orthoForest.numLeavesArr.sum )
      println( "numMeanLeavesPerTree: " + orthoForest.numLeavesArr.sum.toDouble/orthoForest.numTrees )
      println( "numEmpiricalPrototypes: " + Util.withBenchMs( "empiricalPrototypes", searchIter )
          { orthoForest.getEmpiricalPrototypes( arff ).length } )
      println( "meanErr: " + Util.withBenchMs( "meanErr", searchIter ) { orthoForest.getMeanErr( arff ) } )
    }
  }
}
