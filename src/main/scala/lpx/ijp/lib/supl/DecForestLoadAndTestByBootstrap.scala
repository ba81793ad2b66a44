/*
 * Loads a classification forest and a test ARFF file, treating the last value of each line as its
 * true label. It prints the error rate of the forest's plain estimate, then reruns the test with
 * bootstrap estimates at the given factor and prints that summary.
 */
package lpx.ijp.lib.supl

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util

object DecForestLoadAndTestByBootstrap extends Util.AppBase {
    override
    def main(args:Array[String]) {
        if (args.length != 3) {
            usage("<decForestFile> <arffForTest> <bootstrapFactor>")
        }

        val forest = DecForestLoader(args(0))
        val model = if (forest.isInstanceOf[DecForestForClassification]) {
            forest.asInstanceOf[DecForestForClassification]
        } else {
            throw new IllegalArgumentException("DecForestForClassification required.")
        }

        val testArff = Arff.loadFile(args(1))
        val bsFactor = args(2).toDouble

        // apply with the plain estimate
        {
            val n = testArff.dataSize
            // Counts the lines whose estimate differs from the last column. With an empty file the
            // percentage is 0.0/0, which prints NaN.
            val nMissNormal = (
                for (vl <- testArff.valLines if (model.estimate(vl) != vl.last)) yield 1
            ).size
            println("normal error: %s/%s  %s %%".format(
                nMissNormal, n, 100.0 * nMissNormal / n
            ))
        }

        // apply with the bootstrap estimate
        println("bs     " + test(model, testArff, bsFactor).summaryStr)
    }

    def test(
        df:DecForestForClassification, testArff:Arff, factor:Double
    ) : TrainAndTestResult = {
        val n = testArff.dataSize
        // The indices of misclassified lines are collected in ascending order and handed, together
        // with n, to TrainAndTestResult.
        val missed = Util.accArr {(acc:ArrayBuffer[Int]) =>
            for (i <- 0 until n) {
                val vct = testArff.valLines(i)
                if (df.estimateByBootstrap(vct, factor) != vct.last) {
                    acc += i
                }
            }
        }
        new TrainAndTestResult(n, missed)
    }
}
