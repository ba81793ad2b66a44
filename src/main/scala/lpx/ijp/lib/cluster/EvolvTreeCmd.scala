/*
 * Trains one tree from srcArff with the parsed parameters and prints its round, node and leaf
 * counts and its mean error under tree descent and under global leaf search. It then writes the
 * leaf prototypes, still in scaled units, to dstArff.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl.Arff

object EvolvTreeCmd extends AppBase {

  override def main(args: Array[String]) {
    
    if (args.size != 3)
      usage("<etArg> <srcArff> <dstArff>\netArg: " + EvolvTreeUtil.arg)

    val params: EvolvTreeParams = EvolvTreeUtil.parseArg(args(0))
    val arff: Arff = Arff.loadFile(args(1))

    val etree = params.mkTree(arff)
    println("numEpochs: " + etree.numEpochs)
    println("numNodes: " + etree.getNumNodes)
    println("numFringe: " + etree.getNumFringe)
    println("meanErrTree: " + etree.getMeanErr(arff, false))
    println("meanErrGlobal: " + etree.getMeanErr(arff, true))

    etree.toArff.writeFile(args(2))
  }
}
