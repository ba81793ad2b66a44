/*
 * Loads a decision forest and a test ARFF file named by the two arguments, estimates every data
 * line, and prints one error summary picked by the forest's kind: root-mean-square error for
 * regression, or miss count and percentage for classification.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._

object DecForestLoadAndTest extends AppBase {
  /* ------------
   * Main
   * ------------ */
  override def main(args:Array[String]):Unit = {
    if (args.length != 2) {
      usage("<decForestFile> <arffForTest>")
    }
    val (estimator, testArff) = (DecForestLoader(args(0)), Arff.loadFile(args(1)))
    val estimated = estimator.estimateArffRetArray(testArff)
    val n = estimated.length
    estimator match {
      case decForForReg:DecForestForRegression => {
        val accErr = (0 until n).foldLeft(0f)((acc, i) => {
          // The real value is the last column of each line, so diffs of 1 and 2 over two lines
          // give sqrt(5 / 2) ≈ 1.58.
          val diff = estimated(i) - testArff.valLines(i).last
          acc + diff * diff
        })
        println("rms = " + math.sqrt(accErr / n))
      }
      case decForForCla:DecForestForClassification => {
        val nMiss = (0 until n).count(i => {
          estimated(i) != testArff.valLines(i).last
        })
        println("miss %s/%s = %s %%".format(nMiss, n, 100.0 * nMiss / n))
      }
    }

  }
}
