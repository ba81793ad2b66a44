/*
 * Tests for the command-line programs that train and evaluate an estimator: leave-multi-out,
 * leave-one-out (plain, repeated and against shuffled classes), an MLP on XOR, and
 * train-then-probabilities, errors, confusion matrix or estimates. The helper arff writes
 * one-attribute, two-class files, and clean, noisy and probe are the three fixed data sets that
 * most tests feed to the 1-NN estimator knn. Expected values are worked out by hand from those few
 * rows.
 */
package lpx.ijp

import lpx.ijp.lib.supl._
import org.junit.Assert._
import org.junit.Test

import CoreCmd._

/** the command-line programs that train, test and cross-validate an estimator */
class SuplTrainCmdTest {
  private val knn = "knn N 1 E"
  /** one attribute a, classes lo and hi; each row is "a,class" */
  private def arff(rows: String*): String = {
    // the file is removed when the JVM exits. write returns its path, which is the result of arff.
    val t = tmpFile(".arff"); t.deleteOnExit()
    write(t, Seq("@RELATION r", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE class {lo,hi}", "@DATA") ++ rows: _*)
  }
  /**
   * lo sits at 0..3 and hi at 10..13, so every row's nearest other row shares its class.
   */
  private def clean = arff("0,lo", "1,lo", "2,lo", "3,lo", "10,hi", "11,hi", "12,hi", "13,hi")
  /** 1-NN leaving one out misses 2.4 (hi among lo) and its neighbours 2 and 3: 3 of 8 */
  private def noisy = arff("0,lo", "1,lo", "2,lo", "3,lo", "10,hi", "11,hi", "12,hi", "2.4,hi")
  /** 1-NN trained on clean gets lo, hi, lo: the first row is missed */
  private def probe = arff("1,hi", "11,hi", "2,lo")

  @Test def leaveMultiOutFindsNoErrorUnshuffledAndErrorsWithShuffledClasses(): Unit = {
    val f = clean
    // the first output line is a header and is dropped. The remaining lines are split on tabs.
    val out = lines { LeaveMultiOutCmd.main(Array("both", "2", "20", knn, f)) }.drop(1).map(_.split("\t"))
    // the unshuffled row (F) has zero error, and its fifth column repeats the argument 2.
    assertEquals(Seq(f, "F", "0.0", "0.0", "2", "0.0", "0.0"), out(0).toSeq)
    assertEquals(Seq(f, "T", "2"), Seq(out(1)(0), out(1)(1), out(1)(4)))
    assertTrue(out(1)(2).toDouble > 0)
  }

  @Test def leaveOneOutReportsTheMissedFraction(): Unit = {
    val f = noisy
    assertEquals(Seq(f + " err: 37.5000%  acc: 62.5000%"), lines { LeaveOneOutCmd.main(Array("f", knn, f)) }.toSeq)
  }

  @Test def leaveOneOutGivesTheMeanSquaredErrorOfARegression(): Unit = {
    // y = 2x + 1, shifted up by noise on even x and down on odd x. With noise 4, x = 0 gives 5 and
    // x = 1 gives -1.
    def reg(noise: Int) = write(tmpFile(".arff"), Seq("@RELATION r", "@ATTRIBUTE x NUMERIC", "@ATTRIBUTE y NUMERIC", "@DATA") ++
      (0 until 10).map(x => s"$x,${2 * x + 1 + (if (x % 2 == 0) noise else -noise)}"): _*)
    // the SVR's C chosen by the grid search's cross-validation, of 2^-5 and 2^5
    val Seq(clean, noisy) = lines { LeaveOneOutCmd.main(Array("f", "svm R eps L - - - 3 10 f", reg(0), reg(4))) }.map(_.toDouble).toSeq
    assertTrue(s"$clean $noisy", clean < 0.1 && noisy > 1)
  }

  @Test def leaveOneOutIterRepeatsTheSameErrorWithoutShuffling(): Unit = {
    val f = noisy
    assertEquals(Seq(f, "F", "0.375", "0.0", "2", "0.375", "0.375"),
      lines { LeaveOneOutIterCmd.main(Array("f", "2", knn, f)) }(1).split("\t").toSeq)
  }

  @Test def leaveOneOutWithShuffleCaseComparesWithShuffledClasses(): Unit = {
    val f = clean
    // field 1 is the real error, 0.0 on clean, and field 4 repeats the 3 runs. The shuffled-class
    // errors follow from field 5 on, and field 2 is their mean.
    val l = lines { LeaveOneOutWithShuffleCaseCmd.main(Array("3", knn, f)) }(1).split("\t")
    assertEquals(Seq(f, "0.0", "3"), Seq(l(0), l(1), l(4)))
    val errs = l.drop(5).map(_.toDouble)
    assertEquals(3, errs.length)
    assertEquals(errs.sum / 3, l(2).toDouble, 1e-9)
    assertTrue(errs.forall(_ > 0))
  }

  @Test def mlpBpLearnsXor(): Unit = {
    val out = lines { MlpBpTestXor.main(Array("2000")) }
    // 2000 passes over the 4 XOR inputs; after the header, one line follows per input pair.
    assertEquals("2000 * 4 = 8000 times FP/BP", out(0))
    val r = """(\d) xor (\d) = (\S+) (\S+)""".r
    for (r(a, b, y, e) <- out.tail) {
      assertEquals(a.toInt ^ b.toInt, y.toDouble, 0.1)
      assertTrue(e.toDouble < 0.01)
    }
    assertEquals(5, out.length)
  }

  @Test def trainAndProbGivesEachTargetItsClassProbabilities(): Unit = {
    val out = lines { TrainAndProbCmd.main(Array("nb", clean, probe, "tsv")) }.filter(_.nonEmpty).map(_.split("\t").map(_.toDouble))
    assertEquals(3, out.length)
    // the probabilities must favour the class that the value implies (1 → lo, 11 → hi, 2 → lo),
    // not the label that probe gives to each row.
    for ((p, c) <- out.zip(Seq(0, 1, 0))) {
      assertEquals(1.0, p.sum, 1e-5)
      assertTrue(p(c) > 0.9)
    }
  }

  @Test def trainAndTestCountsTheMissedTestRows(): Unit =
    // 1 miss out of 3 rows is 33.33333333333333 %.
    assertEquals("error: 1/3  33.33333333333333 %", lines { TrainAndTestCmd.main(Array(knn, clean, probe)) }.head)

  @Test def trainAndTestConfusionMatrixPutsEstimatedRowsAgainstActualColumns(): Unit = {
    val out = lines { TrainAndTestConfusionMatrixCmd.main(Array(knn, clean, probe)) }
    assertEquals("lo hi", out(1))
    // out(2) holds the actual counts, 1 lo and 2 hi. out(4) is the lo estimate: 2 rows, of which 1
    // is actually lo and 1 actually hi. out(5) is the hi estimate: 1 row, actually hi.
    assertEquals(Seq(Seq(1.0, 2), Seq(2.0, 1, 1), Seq(1.0, 0, 1)),
      Seq(out(2), out(4), out(5)).map(l => nums(l.replace("|", " ")).toSeq))
  }

  @Test def trainAndUseWritesTheEstimatesAsArff(): Unit = {
    val out = lines { TrainAndUseCmd.main(Array(knn, clean, probe, "arff")) }.filter(_.nonEmpty)
    // after the first line, the output is the class header and the three estimates for 1, 11 and
    // 2.
    assertEquals(Seq("@ATTRIBUTE class {lo,hi}", "@DATA", "lo", "hi", "lo"), out.drop(1).toSeq)
  }
}
