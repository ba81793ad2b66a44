/*
 * Trains a SOM on the source ARFF using the settings in the first argument, writes the map's
 * prototype vectors as an ARFF, and prints their meanErr against the scaled input.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.DistanceEuclidean

object BlSomArffCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 3) {
      usage("<blSomArg> <srcArff> <dstArff>\n" + "blSomArg: " + BlSomUtil.arg)
    }

    val learner = BlSomUtil.parseArg(args(0))
    val arff = Arff.loadFile(args(1))
    val (scaler, som) = learner(arff)
    // The SOM was trained on scaled vectors, so the error is measured against the scaled copy
    // rather than the raw file.
    val arffScaled = scaler.applyTo(arff)

    val arffCluster = som.toArff
    arffCluster.writeFile(args(2))
    println("meanErr: " + DistanceEuclidean.meanErr(arffCluster, arffScaled))
  }
}
