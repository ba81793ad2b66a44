/*
 * Shared helpers build the test inputs: a temporary arff file, a seeded 20-row two-class data set
 * with an optional noise attribute, a two-slice feature image registered in batch mode, and a
 * decision forest trained and saved to a file. The SuplTest class then checks the
 * supervised-learning plug-ins and library types on small hand-made data: dot learning, supervised
 * segmentation, arff conversion, parsing and info, confusion matrices, scaling and
 * cross-validation. Its lines helper turns the captured output of a main into lines. The other
 * supervised-learning test classes import twoClasses and saved from here.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus}
import ij.`macro`.Interpreter
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl._
import org.junit.Assert._
import org.junit.Test

object SuplTest {
  /**
   * joins the lines with newlines into a temp file that is deleted when the JVM exits, and returns
   * its path.
   */
  def tmpArff(lines: String*): String = {
    val f = File.createTempFile("lpx", ".arff")
    f.deleteOnExit()
    Files.write(f.toPath, lines.mkString("\n").getBytes)
    f.getPath
  }
  /** 20 rows of two classes far apart in (a, b): lo near 0, hi near 5, alternating; with noise, a third attribute n of noise */
  def twoClasses(noise: Boolean = false): String = {
    // the fixed seed makes every call produce the same values. Each row draws a, then b, then
    // (with noise) n, so turning noise on also changes a and b for every row after the first.
    val rnd = RngBase(1)
    tmpArff(Seq("@RELATION two", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE b NUMERIC") ++
      (if (noise) Seq("@ATTRIBUTE n NUMERIC") else Nil) ++ Seq("@ATTRIBUTE class {lo,hi}", "@DATA") ++
      (0 until 20).map { i => val c = i % 2
        (Seq(c * 5 + rnd.nextFloat, c * 5 + rnd.nextFloat) ++ (if (noise) Seq(rnd.nextFloat) else Nil)).mkString(",") + "," + Seq("lo", "hi")(c) }: _*)
  }
  /** a two-slice feature image, listed in batch mode: 200 in the right half of slice 1, 0 elsewhere */
  def halvesFt(title: String, w: Int, h: Int): ImagePlus = {
    // batch mode must be set before the image is created and added, so the image is kept as a
    // batch-mode image that a plug-in can then pick by its title, as featureimg=ft does.
    Interpreter.batchMode = true
    val ft = IJ.createImage(title, "32-bit black", w, h, 2)
    val ip1 = ft.getStack.getProcessor(1)
    // the region starts at w/2 and is w/2 wide, so for w = 30 it fills columns 15..29 of slice 1.
    ip1.setRoi(w / 2, 0, w / 2, h); ip1.setValue(200); ip1.fill()
    Interpreter.addBatchModeImage(ft)
    ft
  }
  /** the forest that DecForestSaver builds by dfArg from the arff file src, in a new file */
  def saved(dfArg: String, src: String): String = {
    val df = File.createTempFile("lpx", ".df")
    df.deleteOnExit()
    // the trainer's printed output is captured here and dropped; only the file is needed.
    IjRun.stdout { DecForestSaver.main(Array(dfArg, src, df.getPath)) }
    df.getPath
  }
}

/** the supervised learning library, its plug-ins and its command-line programs */
class SuplTest {
  import SuplTest._
  /**
   * the output text captured from proc, split into lines.
   */
  private def lines(proc: => Unit): Array[String] = IjRun.stdout(proc).linesIterator.toArray

  @Test def dotsLearnSplitsThePlaneByTheNearestDots(): Unit = {
    val imp = IJ.createImage("dots", "8-bit black", 40, 40, 1)
    val ip = imp.getProcessor
    for ((x, y) <- Seq((5, 5), (8, 10), (10, 4))) ip.set(x, y, 100)
    for ((x, y) <- Seq((30, 30), (35, 33), (32, 36))) ip.set(x, y, 200)
    val dst = IjRun.plugIn("LpxDotsLearn", imp, "dlmode=split__ algorithm=knn k=1").getProcessor
    // with k=1 each pixel takes the value of its nearest dot. For (20,20), the nearest dot is
    // (30,30) at squared distance 200, which beats (8,10) at 244, so the result is 200.
    assertEquals((100f, 200f, 200f), (dst.getf(2, 2), dst.getf(38, 38), dst.getf(20, 20)))
  }

  @Test def supervisedSegLabelsEveryPixelByItsFeatures(): Unit = {
    halvesFt("ft", 30, 20)
    val ann = IJ.createImage("ann", "8-bit black", 30, 20, 1)
    // the 50 marks lie at x = 2 and 4, where the feature is 0, and the 90 marks lie at x = 25 and
    // 27, where it is 200.
    for ((x, y, v) <- Seq((2, 2, 50), (4, 10, 50), (25, 5, 90), (27, 15, 90))) ann.getProcessor.set(x, y, v)
    val dst = IjRun.plugIn("LpxSupervisedSeg", ann, "ssmode=segMultiClassSelfForest numtrees=10 featureimg=ft").getProcessor
    // the halves meet between x = 14 and x = 15, so those two columns check the border.
    assertEquals((50f, 50f, 90f, 90f), (dst.getf(0, 0), dst.getf(14, 19), dst.getf(15, 0), dst.getf(29, 19)))
  }

  @Test def arffToIpLaysTheSamplesOutAsColumns(): Unit = {
    val f = tmpArff("@RELATION r", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE c {p,q}", "@DATA", "1.5,q", "-2,p", "7,q")
    val dst = IjRun.plugIn("LpxArff", null, "arffmode=toIp__ arff=" + f)
    val ip = dst.getProcessor
    assertEquals((3, 2), (dst.getWidth, dst.getHeight))
    // each sample is a column and each attribute a row. Class q is index 1 and p is index 0, so
    // the second row reads 1, 0, 1.
    assertEquals(Seq(1.5f, -2f, 7f, 1f, 0f, 1f), Seq(ip.getf(0, 0), ip.getf(1, 0), ip.getf(2, 0), ip.getf(0, 1), ip.getf(1, 1), ip.getf(2, 1)))
  }

  @Test def arffInfoCountsTheSamplesPerClass(): Unit = {
    val f = twoClasses()
    assertEquals(Seq(f, "60", "3", "20", "10\t10").mkString("\t"), lines { ArffInfoCmd.main(Array(f)) }(1))
  }

  @Test def savedForestLoadsAndClassifiesTheTrainingData(): Unit = {
    val f = twoClasses()
    assertEquals("miss 0/20 = 0.0 %", lines { DecForestLoadAndTest.main(Array(saved("E G t 10 - 1", f), f)) }.head)
  }

  @Test def confusionMatrixOfLeaveOneOutCountsEverySample(): Unit = {
    val cm = new ConfusionMatrixMaker(Arff.loadFile(twoClasses()), -1, 1).make(Estimators.fromStr("knn R 1 E"))
    // a fold count of -1 gives 20 folds for 20 rows, and all 20 rows are correct.
    assertEquals((20, 20, 20), (cm.fold, cm.total, cm.correct))
  }

  @Test def arffReadsSparseRowsAndContinuedLines(): Unit = {
    val arff = Arff.loadFile(tmpArff("% comment", "@relation  my data", "@attribute a real", "@attribute b numeric",
      "@attribute c { x , y }", "@data", "{1 2.5, 2 y}", "", "3,&", "4,x"))
    assertEquals("my data", arff.relation)
    assertArrayEquals(Array(0f, 2.5f, 1f), arff(0), 0f)
    assertArrayEquals(Array(3f, 4f, 0f), arff(1), 0f)
  }

  @Test(expected = classOf[IllegalArgumentException]) def arffRejectsARowOfTheWrongLength(): Unit =
    // three values under two attributes must throw.
    Arff.loadFile(tmpArff("@RELATION r", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE b NUMERIC", "@DATA", "1,2,3"))

  @Test def rangeScalerMapsEachAttributeToZeroOneAndKeepsTheLabel(): Unit = {
    val arff = Arff.vectorAndY2regressionArff(Array(Array(2f, 5f), Array(4f, 5f), Array(3f, 5f)), Array(7f, 8f, 9f))
    val sc = Scaler.str2arffScaler("R")(arff)
    // the first column runs 2..4, so 3 scales to (3-2)/2 = 0.5. The constant column of 5s becomes
    // 0, and the label 9 passes through unscaled.
    assertArrayEquals(Array(0.5f, 0f, 9f), sc.getScaledArff()(2), 1e-6f)
    // values outside the training range are not clamped: 5 maps to (5-2)/2 = 1.5, and the constant
    // column gives 0 even for 1.
    assertArrayEquals(Array(1.5f, 0f), sc.applyTo(Array(5f, 1f)), 1e-6f)
  }

  @Test def crossValidationTestsEverySampleOnce(): Unit = {
    val cv = new CrossValidation(Arff.loadFile(twoClasses()), 3, RngBase(2))
    val parts = (0 until cv.fold).map(cv.getNthCombinationIdxs)
    // the test parts of the 3 folds together hold every index. Their lengths add to 20, so no
    // index is tested twice.
    assertEquals((0 until 20).toSet, parts.flatMap(_._2).toSet)
    assertEquals(20, parts.map(_._2.length).sum)
    for ((teach, test) <- parts) assertEquals(Set.empty[Int], teach.toSet intersect test.toSet)
  }

  @Test def crossValidationRepeatFindsNoErrorOnSeparableData(): Unit = {
    val res = new CrossValidationRepeat(Arff.loadFile(twoClasses()), 4, 2, 1, Estimators.fromStr("cart G 1")).result
    assertEquals((0.0, 100.0), (res.mean, res.accPc))
  }
}
