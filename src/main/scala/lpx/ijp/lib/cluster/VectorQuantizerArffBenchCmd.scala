/*
 * Command-line benchmark that times training and reports how many prototypes result and their mean
 * error for each Arff file. The error is measured against the scaled data, because the prototypes
 * come from scaled rows.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.{DistanceEuclidean, Arff}

object VectorQuantizerArffBenchCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.size < 3)
      usage(
        "<scalerAndVq> <iterOrSec:-> <src.arff>...\n" +
          Util.indent("scalerAndVq: ", VectorQuantizerWithScaler.arg))

    val param = VectorQuantizerWithScaler parseArg args(0)
    // The second argument is the iteration or seconds count for withBenchMs, and it falls back to
    // 1 when it cannot be read as an integer.
    val iterOrSec = Util.toIntWithDefault(args(1), 1)

    for (f <- args.drop(2)) {
      println(f)

      val (scaler, prototypes) = Util.withBenchMs("train", iterOrSec) {
        param getScalerAndPrototypes (Arff loadFile f)
      }
      println("numOfPrototypes: " + prototypes.size)
      println("meanErr: " + DistanceEuclidean.meanErr(Arff vectors2oneClassArff prototypes, scaler.getScaledArff))
    }
  }
}
