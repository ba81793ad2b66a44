/*
 * Times SOM training and the meanErr computation for each ARFF given after the first three
 * arguments, passing the trainIter and searchIter counts to Util.withBenchMs.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.DistanceEuclidean

object BlSomBenchCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length < 4) {
      usage("<blSomArg> <trainIter> <searchIter> <arff>...\n" + "blSomArg: " + BlSomUtil.arg)
    }

    val learner = BlSomUtil.parseArg(args(0))
    // Counts that fail to parse fall back to 1.
    val trainIter = Util.toIntWithDefault(args(1), 1)
    val searchIter = Util.toIntWithDefault(args(2), 1)

    args.drop(3).foreach { f =>
      println(f)
      val arff = Arff.loadFile(f)
      // Only the result of the timed call is kept; the scaler and SOM come from that call.
      val (scaler, som) = Util.withBenchMs("train", trainIter)(learner(arff))
      val arffScaled = scaler.applyTo(arff)
      println("meanErr: " + Util.withBenchMs("search", searchIter)(DistanceEuclidean.meanErr(som.toArff, arffScaled)))
    }
  }
}
