/*
 * Tests for the command-line programs that use a trained decision forest: error estimation,
 * feature importance and interaction, loading a saved forest, hyper-parameter search, proximity
 * matrices, semi-supervised splits, feature shrinking, metric scaling and tile classification.
 * Most tests build the 20-row two-class data of SuplTest.twoClasses, run one program's main, and
 * check its printed lines or the table, arff or image it writes. The forest string rf is shared so
 * that separable data gives exact zero-error results. saved from SuplTest trains and stores a
 * forest before the load tests read it back.
 */
package lpx.ijp

import java.io.File

import ij.IJ
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.supl._
import org.junit.Assert._
import org.junit.Test

import CoreCmd._

/** the command-line programs that use a decision forest: estimate, rank, load and apply */
class SuplForestUseCmdTest {
  import SuplTest.{saved, twoClasses}
  /** random forests: the best split of two far classes is clean, so the results are sure */
  private val rf = "R G t 10 - 1"

  /**
   * parses each line of a written table with nums into one row of doubles, so the result is
   * indexed m(row)(column).
   */
  private def readTsv(f: String): Array[Array[Double]] = UtilFile.file2lines(f).map(nums)

  /**
   * the two output lines are numbered 0/2 and 1/2, and each reports 0.0 % on the file f, because
   * the far-apart classes leave no out-of-bag error.
   */
  @Test def estimateErrMeanFindsNoOutOfBagErrorOnSeparableData(): Unit = {
    val f = twoClasses()
    assertArrayEquals(Array[Object](s"0/2 3 $f 0.0 %", s"1/2 3 $f 0.0 %"),
      lines { DecForestEstimateErrMean.main(Array(rf, "3", "2", f)) }.asInstanceOf[Array[Object]])
  }

  @Test def featureImportanceRanksTheNoiseAttributeLastWithZero(): Unit = {
    // with the noise attribute n there are three attributes, a, b and n, so there are three lines.
    // The last line carries 2, n's index, and a 0.0, while the first line's third number must be
    // positive.
    val out = lines { DecForestFeatureImportance.main(Array("R G t 10 3 1", twoClasses(true), "1", "0", "f")) }
    assertEquals(3, out.length)
    assertEquals("3 2 0.0", out(2))
    assertTrue(out(0), nums(out(0))(2) > 0)
  }

  @Test def featureInteractionWritesASymmetricTableThatSumsToOne(): Unit = {
    // hi only where both a and b are large, so a path needs both attributes
    val rows = for (a <- 0 until 4; b <- 0 until 4) yield s"$a,$b," + (if (a >= 2 && b >= 2) "hi" else "lo")
    val f = write(tmpFile(".arff"), Seq("@RELATION c", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE b NUMERIC",
      "@ATTRIBUTE class {lo,hi}", "@DATA") ++ rows: _*)
    val dst = tmpFile(".tsv").getPath
    DecForestFeatureInteraction.main(Array("R G t 10 2 1", f, "tsv", dst))
    val m = readTsv(dst)
    // two attributes give a 2x2 table. The off-diagonal cells must match and be positive, and all
    // four cells must add to 1.
    assertEquals((2, 2), (m.length, m(0).length))
    assertEquals(m(0)(1), m(1)(0), 0)
    assertEquals(1.0, m.flatten.sum, 1e-5)
    assertTrue(m(0)(1) > 0)
  }

  @Test def loadAndTestByBootstrapMissesNothingOnTheTrainingData(): Unit = {
    val f = twoClasses()
    // the forest is tested on the very file it was trained on, so both the plain count and the
    // bootstrap count find 0 misses among the 20 rows.
    assertArrayEquals(Array[Object]("normal error: 0/20  0.0 %", "bs     error: 0/20  0.0 %"),
      lines { DecForestLoadAndTestByBootstrap.main(Array(saved(rf, f), f, "1.0")) }.asInstanceOf[Array[Object]])
  }

  @Test def loadAndUsePrintsTheEstimatedAndTheRealClassOfEverySample(): Unit = {
    val f = twoClasses()
    val out = lines { DecForestLoadAndUse.main(Array(saved(rf, f), f, "t")) }
    assertEquals("#estimatedClassId\testimatedClassLabel\trealClassId\trealClassLabel", out(0))
    // twoClasses alternates classes by i % 2, so even rows must come out as lo (id 0) and odd rows
    // as hi (id 1), with the estimate equal to the real class.
    assertEquals((0 until 20).map(i => if (i % 2 == 0) "0\tlo\t0\tlo" else "1\thi\t1\thi"), out.tail.toSeq)
  }

  @Test def optimizeHyperParmsByPsoReportsEachIterationWithinTheRange(): Unit = {
    val out = lines { DecForestOptimizeHyperParmsByPso.main(Array(rf, twoClasses(), "c 3 4 - - - - - f 1 f", "t")) }
    assertEquals("range: numSel 1.0 3.0, maxPop: 1.0 10.0", out(0))
    // after the range line, one line follows per iteration, numbered 1, 2 and 3.
    assertEquals(Seq(1, 2, 3), out.tail.map(l => nums(l)(0).toInt).toSeq)
    // on every iteration line, the fourth number must be 0.0, the sixth must stay in 1..2 and the
    // seventh in 1..10.
    for (l <- out.tail; v = nums(l)) {
      assertEquals(l, 0.0, v(3), 0)
      assertTrue(l, 1 <= v(5) && v(5) <= 2 && 1 <= v(6) && v(6) <= 10)
    }
  }

  @Test def proxMatPutsSamplesOfOneClassTogether(): Unit = {
    val dst = tmpFile(".tsv").getPath
    DecForestProxMat.main(Array(rf, twoClasses(), "normal", "tsv", dst))
    val m = readTsv(dst)
    assertEquals(20, m.length)
    // rows of one class share the parity of their index, so m(0)(2) must be 1.0 while m(0)(1) and
    // the diagonal m(0)(0) must be 0.0.
    for (i <- 0 until 20; j <- 0 until 20)
      assertEquals(s"$i $j", if (i != j && i % 2 == j % 2) 1.0 else 0.0, m(i)(j), 0)
  }

  @Test def semisupervisedSplitsTheDataAndComparesBothForests(): Unit = {
    val out = lines { DecForestSemisupervised.main(Array(rf, twoClasses(), "1", "1", "1.0", "0.3", "0.3")) }
    // the three counts 6, 6 and 8 add up to the 20 rows. The second line shows both forests
    // missing 0 of the 8 rows.
    assertEquals("6 6 8", out(0).trim)
    assertEquals("1/1: error: 0/8  0.0 % -> error: 0/8  0.0 %: 0 vs 0 (ev 1)", out(1))
  }

  @Test def shrinkFeatureDropsTheNoiseAttributeFirst(): Unit = cleaning {
    val f = twoClasses(true)
    // the command writes its series into the working directory, named OUT-, then this base, then a
    // zero-padded number. cleaning wraps the test around those files.
    val base = new File(f).getName.stripSuffix(".arff")
    lines { DecForestShrinkFeatureReducingSeriesCmd.main(Array("R G t 10 3 1", "0.4", "saveArff", f)) }
    assertEquals(Seq(s"OUT-$base-00000002.arff", s"OUT-$base-00000003.arff"),
      new File(".").list.filter(_.startsWith("OUT-" + base)).sorted.toSeq)
    // file 00000002 keeps a, b and class, so n is the attribute dropped first.
    assertEquals(Seq("a", "b", "class"), Arff.loadFile(s"OUT-$base-00000002.arff").attrs.map(_.name).toSeq)
  }

  @Test def metricScalingFromProxMatSeparatesTheGroupsOnTheFirstAxis(): Unit = {
    // in this proximity table, rows 0 and 1 are near only each other and rows 2 and 3 are near
    // only each other, matching the classes p, p, q, q of ann.
    val pm = write(tmpFile(".tsv"), "0\t1\t0\t0", "1\t0\t0\t0", "0\t0\t0\t1", "0\t0\t1\t0")
    val ann = write(tmpFile(".arff"), "@RELATION r", "@ATTRIBUTE class {p,q}", "@DATA", "p", "p", "q", "q")
    val dst = tmpFile(".arff").getPath
    MetricScalingFromProxMat.main(Array(pm, "tsv", "1", "colt", "arff", "t", ann, dst))
    val a = Arff.loadFile(dst)
    assertEquals(4, a.dataSize)
    val x = (0 until 4).map(a(_)(0))
    // column 1 of the output holds the class indices 0, 0, 1, 1 taken from ann, and column 0 holds
    // the first axis.
    assertEquals(Seq(0f, 0f, 1f, 1f), (0 until 4).map(a(_)(1)))
    assertEquals(x(0), x(1), 1e-5f)
    assertEquals(x(2), x(3), 1e-5f)
    // a product below zero means the two groups lie on opposite sides of 0 on the first axis.
    assertTrue(x.toString, x(0) * x(2) < 0)
  }

  @Test def classifyTilesWritesTheClassProbabilitiesOfEachTile(): Unit = {
    // the training intensities are 8..12 for dark and 190..210 for bright, far apart, so each tile
    // of 10 or 200 is sure to get a single class.
    val f = write(tmpFile(".arff"), Seq("@RELATION t", "@ATTRIBUTE m NUMERIC", "@ATTRIBUTE class {dark,bright}", "@DATA") ++
      Seq(8, 10, 11, 12).map(_ + ",dark") ++ Seq(190, 200, 205, 210).map(_ + ",bright"): _*)
    val df = tmpFile(".df").getPath
    lines { DecForestSaver.main(Array("R G f 5 - 1", f, df)) }
    val imp = IJ.createImage("src", "8-bit black", 20, 10, 1)
    val ip = imp.getProcessor
    ip.setValue(10); ip.fill()
    // the image is 20x10, with the left half at 10 and the right half at 200.
    ip.setRoi(10, 0, 10, 10); ip.setValue(200); ip.fill()
    val src = tif(imp, new File(tmpDir(), "src.tif"))
    DecForestLoadAndClassifyTilesInImage.main(Array(df, "5", "5", "5", "4", "meanIntensity", "-p", src))
    val dst = IJ.openImage(src.stripSuffix(".tif") + "-p.tif")
    // 5-pixel tiles give 20/5 = 4 columns and 10/5 = 2 rows, with one slice per class.
    assertEquals((4, 2, 2), (dst.getWidth, dst.getHeight, dst.getStackSize))
    assertEquals(Seq("dark", "bright"), (1 to 2).map(dst.getStack.getSliceLabel))
    val (dark, bright) = (dst.getStack.getProcessor(1), dst.getStack.getProcessor(2))
    for (x <- 0 until 4; y <- 0 until 2) {
      // tile x covers pixels 5x..5x+4, so tiles 0 and 1 lie on the 10 half (all dark) and tiles 2
      // and 3 on the 200 half (all bright).
      assertEquals(if (x < 2) 1f else 0f, dark.getf(x, y), 0)
      assertEquals(if (x < 2) 0f else 1f, bright.getf(x, y), 0)
    }
  }

  @Test def proxMatWithOneSelectedAttributeAlsoSplitsOnTheNoise(): Unit = {
    // one attribute at each split: some splits fall on the noise n and part samples of one class
    val dst = tmpFile(".tsv").getPath
    DecForestProxMat.main(Array("R G f 10 1 1", twoClasses(true), "normal", "tsv", dst))
    val m = readTsv(dst)
    // it is enough that at least one pair of rows of the same class (same parity, different index)
    // ends below 1.
    assertTrue((for (i <- 0 until 20; j <- 0 until 20 if i != j && i % 2 == j % 2) yield m(i)(j)).exists(_ < 1))
  }
}
