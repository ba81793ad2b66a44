/*
 * Command-line benchmark: for each ARFF file given after the first three arguments, it times tree
 * training and tree-descent error search through Util.withBenchMs. It then prints the round, node
 * and leaf counts and both mean errors.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.{ toIntWithDefault => int }
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.Util

object EvolvTreeBenchCmd extends AppBase {

  override def main(args: Array[String]) {

    if (args.size < 4)
      usage("<etArg> <trainIter> <searchIter> <srcArff>...\netArg: " + EvolvTreeUtil.arg)

    val params: EvolvTreeParams = EvolvTreeUtil.parseArg(args(0))
    val trainIter: Int = int(args(1), 1)
    val searchIter: Int = int(args(2), 1)

    for (f <- args.drop(3)) {
      println(f)
      val arff: Arff = Arff.loadFile(f)

      val etree =
        Util.withBenchMs("train", trainIter){
          params.mkTree(arff)
        }
      println("numEpochs: " + etree.numEpochs)
      println("numNodes: " + etree.getNumNodes)
      println("numFringe: " + etree.getNumFringe)

      val meanErrTree =
        Util.withBenchMs("search", searchIter){
          etree.getMeanErr(arff, false)
        }
      println("meanErrTree: " + meanErrTree)
      // Global-search error is computed once, outside any timing, to compare with the timed
      // tree-descent figure.
      println("meanErrGlobal: " + etree.getMeanErr(arff, true))
    }
  }
}
