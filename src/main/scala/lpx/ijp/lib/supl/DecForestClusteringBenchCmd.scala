/*
 * Benchmarks decision-forest clustering on each ARFF file given: the data is made unsupervised
 * with random data added, a forest is trained on it, then prototypes are assigned to nodes and the
 * mean error is measured, with each phase timed over its iteration count.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object DecForestClusteringBenchCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.length < 4)
      usage(s"<dfArg> <trainIter> <searchIter> <srcArff...>\n${DecForestCommon.argWithTitle}")

    val param = DecForestCommon.parseArgToParamClass(args(0))
    // Iteration counts that do not parse fall back to 1.
    val trainIter = Util.toIntWithDefault(args(1), 1)
    val searchIter = Util.toIntWithDefault(args(2), 1)

    args.drop(3).foreach { f =>
      println(f)
      val arff = Arff.loadFile(f)
      val arffPlusNeg = arff.toUnsupervised.addRandomDataToSingleClass()

      val df = Util.withBenchMs("train", trainIter) {
        param.build(arffPlusNeg)
      }
      println("numTotalLeaves: " + df.numLeavesArr.sum)
      println("numMeanLeavesPerTree: " + df.numLeavesArr.sum.toDouble / df.numTrees.toDouble)

      val (dfWithPrototype, prototypes) = Util.withBenchMs("empiricalPrototypes", searchIter) {
        // Prototypes are assigned from the augmented lines but extracted and scored on the
        // original lines only.
        val dfWithPrototype = df.assignPrototypeToNodes(arffPlusNeg.valLines, arff.attrsSize - 1, true)
        (dfWithPrototype, dfWithPrototype.getEmpiricalPrototypes(arff.valLines))
      }
      println("numEmpiricalPrototypes: " + prototypes.length)
      println("meanErr: " + Util.withBenchMs("meanErr", searchIter) {
        dfWithPrototype.getMeanErr(arff.valLines)
      })
    }
  }
}
