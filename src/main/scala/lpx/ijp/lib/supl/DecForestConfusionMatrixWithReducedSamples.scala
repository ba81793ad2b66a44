/*
 * For each ARFF file, parses the forest settings from the first argument, builds a list of sample
 * counts from the second, and prints a confusion matrix and its fields for a random subset of each
 * size. A value between 0 and 1 shrinks the count by that ratio starting from the full data size.
 * A value above 1 grows it by that ratio from 1 up to the data size. Any other value is rounded to
 * a linear step. Bootstrap must be on and the data must not be regression.
 */
package lpx.ijp.lib.supl

import scala.Array.canBuildFrom
import scala.annotation.tailrec
import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.Util.accArr

object DecForestConfusionMatrixWithReducedSamples extends AppBase {
  import DecForestCommon._

  override def main(args: Array[String]) {

    if (args.size < 3) usage("<dfArg> <ratio|-decrement> <arff...>")
    val ratioOrDecrement = args(1).toFloat
    for (f <- args.drop(2)) {
      val (builder, bootstrap, numTrees, numSel, maxPop, arff, _) = parseArgStrArff(args(0), f)
      require(bootstrap, "bootstrap must be true")
      require(!arff.isRegression, "regression ARFF not supported")
      val numsForSampling = {
        if (ratioOrDecrement > 0) {
          if (ratioOrDecrement < 1) {
            // With ratio 0.5 and 10 samples the counts are 10, 5, 3, 2, 1.
            genNumsByRatioDown(ratioOrDecrement, arff.dataSize)
          } else {
            // A ratio of exactly 1 is rejected; genNumsByRatioUp would yield only 1.
            require(ratioOrDecrement != 1)
            genNumsByRatioUp(ratioOrDecrement, arff.dataSize)
          }
        } else {
          // With -3 and 10 samples the counts are 10, 7, 4, 1.
          genNumsByDecrement(ratioOrDecrement.round, arff.dataSize)
        }
      }
      for (n <- numsForSampling) {
        val reducedArff = reduce(arff, n)
        val confMat = builder.estimateConfusionMatrix(reducedArff, numTrees, numSel, maxPop)
        println
        println(f"ArffFilename: $f")
        println(f"NumSamples: $n")
        println(confMat.toString)
        println(confMat.accuracyTextFields.mkString("\t"))
        println(confMat.valuesFieldsSeq.map(_.mkString("\t")).mkString("\n"))
      }
    }

  }

  private def reduce(arff: Arff, nSampling: Int): Arff = {
    // The full size keeps the original order without shuffling; other sizes take the first part of
    // a freshly shuffled copy.
    if (arff.dataSize == nSampling) arff
    else arff.shuffleSampleOrder().divideIntoTwo(nSampling)._1
  }

  // Collects max, max*ratio, ... (rounded) while the value keeps shrinking and stays >= 1.
  private def genNumsByRatioDown(ratio: Float, max: Int): Array[Int] = {
    @tailrec def recur(cur: Int, acc: ArrayBuffer[Int]) {
      if (cur >= 1) {
        acc += cur
        val next = (cur * ratio).round
        // Stopping when rounding stalls keeps the recursion finite; for example, ratio 0.9 stalls
        // at 5 because 4.5 rounds back to 5.
        if (next < cur) recur(next, acc)
      }
    }
    accArr[Int](recur(max, _))
  }

  // Collects 1, ratio, ratio^2, ... (rounded) while the value keeps growing and stays <= max; largest first.
  private def genNumsByRatioUp(ratio: Float, max: Int): Array[Int] = {
    @tailrec def recur(cur: Int, acc: ArrayBuffer[Int]) {
      if (cur <= max) {
        acc += cur
        val next = (cur * ratio).round
        // A small ratio such as 1.2 stalls at once, because 1.2 rounds to 1, so only 1 is
        // produced.
        if (next > cur) recur(next, acc)
      }
    }
    val nums = accArr[Int](recur(1, _))
    // Ratio 2 with 10 samples yields 8, 4, 2, 1, so the full size appears only if a power lands on
    // it.
    nums.reverse
  }

  private def genNumsByDecrement(decrement: Int, max: Int): Array[Int] = {
    @tailrec def recur(cur: Int, acc: ArrayBuffer[Int]) {
      if (cur >= 1) {
        acc += cur
        recur(cur + decrement, acc)
      }
    }
    // A step of 0 would recurse forever, so it is rejected.
    require(decrement < 0, "decrement must round to a negative step")
    accArr[Int](recur(max, _))
  }

}
