/*
 * Command-line tool that trains one quantizer on an Arff file, writes the prototypes as a
 * one-class Arff, and prints their count and mean error.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.{ DistanceEuclidean, Arff }

object VectorQuantizerArffCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.size != 3)
      usage(
        "<scalerAndVq> <src.arff> <dst-means.arff>\n" +
          Util.indent("scalerAndVq: ", VectorQuantizerWithScaler.arg))

    val (scaler, prototypes) =
      (VectorQuantizerWithScaler parseArg args(0)) getScalerAndPrototypes (Arff loadFile args(1))
    val arffCluster = Arff vectors2oneClassArff prototypes
    // The written prototypes are in scaled coordinates, not in the source file's units.
    arffCluster writeFile args(2)
    println("numOfPrototypes: " + prototypes.size)
    println("meanErr: " + DistanceEuclidean.meanErr(arffCluster, scaler.getScaledArff))
  }
}
