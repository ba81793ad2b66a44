/*
 * Command-line entry point that trains a decision forest on the ARFF file augmented by
 * addRandomDataToSingleClass. It attaches prototypes to the forest's nodes, prints leaf and error
 * statistics, and writes the prototypes to the third argument.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object DecForestClusteringCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.length != 3)
      usage(
        "<dfArg> <srcArff> <dst {arff|tsv|tif}>\n" +
          DecForestCommon.argWithTitle)

    val arff = Arff.loadFile(args(1))
    val arffPlusNeg = arff.toUnsupervised.addRandomDataToSingleClass()
    val df = DecForestCommon.parseArgToParamClass(args(0)).build(arffPlusNeg)

    println("numTotalLeaves: " + df.numLeavesArr.sum)
    println("numMeanLeavesPerTree: " +
      df.numLeavesArr.sum.toDouble / df.numTrees)

    // Prototypes are assigned from the augmented lines, but the prototype count and error below
    // are measured on the original lines only.
    val dfWithPrototype = df.assignPrototypeToNodes(arffPlusNeg.valLines, arff.attrsSize - 1, true)
    println("numEmpiricalPrototypes: " +
      dfWithPrototype.getEmpiricalPrototypes(arff.valLines).length)
    println("meanErr: " +
      dfWithPrototype.getMeanErr(arff.valLines))
    dfWithPrototype.toArff.writeFile(args(2))
  }
}
