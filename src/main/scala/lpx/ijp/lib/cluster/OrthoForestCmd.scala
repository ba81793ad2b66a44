/*
 * Command-line tool that builds a forest from the source data and prints its leaf counts, number
 * of empirical prototypes and mean reconstruction error. It then writes every leaf prototype,
 * labelled by tree, to the destination file. Exactly three arguments are accepted.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff

object OrthoForestCmd extends Util.AppBase {
  override def main( args: Array[ String ] ) {
    if ( args.length != 3 )
      usage( "<ofArg> <srcArff> <dstArff>\nofArg: " + OrthoForestUtil.arg )
    val params = OrthoForestUtil.parseArg( args( 0 ) )
    val arff = Arff.loadFile( args( 1 ) )
    val orthoForest = params.mkForest( arff )
    println( "numTotalLeaves:" + orthoForest.numLeavesArr.sum )
    println( "numMeanLeavesPerTree: " + orthoForest.numLeavesArr.sum.toDouble/orthoForest.numTrees )
    println( "numEmpiricalPrototypes: " + orthoForest.getEmpiricalPrototypes( arff ).length )
    println( "meanErr: " + orthoForest.getMeanErr( arff ) )
    orthoForest.toArff.writeFile( args( 2 ) )
  }
}
