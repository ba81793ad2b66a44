/*
 * Runs the active-learning, learning-curve and feature-map programs through their main methods,
 * and the LpxSupervisedSeg and LpxDotsLearn plug-ins through IjRun.plugIn. It then compares their
 * printed lines, written files and result images with values worked out by hand. Tests that write
 * files keep them under tmpDir or tmpFile, and twoClasses supplies the shared two-class ARFF path
 * that the learning programs read.
 */
package lpx.ijp

import java.io.File

import ij.IJ
import ij.gui.PointRoi
import ij.`macro`.Interpreter
import lpx.ijp.lib.{UtilFile, UtilRoi, UtilRoiMgr}
import lpx.ijp.lib.supl.{Arff, Attr, AttrNominal, AttrNumeric}
import lpx.ijp.lib.supl.active.{CondenserBenchCmd, EvaluateCmd, QueryGeneratorParser}
import lpx.ijp.lib.supl.learning_curve.LearningCurveGeneratorCmd
import lpx.ijp.lib.supl.map.{ExtractedLoadSaveTestCmd, FeatureExtractor, MultiPointsRoi, SliceCrossValidation}
import org.junit.Assert._
import org.junit.Test

import CoreCmd._

/** the active learning, learning curve and map programs of lib/supl, and the other modes of LpxSupervisedSeg and LpxDotsLearn */
class SuplActiveMapCmdTest {
  import SuplTest.twoClasses
  /**
   * Reads a written file back as lines, so its whole content can be compared with an expected
   * sequence.
   */
  private def text(path: String): Seq[String] = UtilFile.file2lines(path).toSeq

  @Test def condenserBenchScoresEachIterationOnTheSomTiles(): Unit = {
    // one annotated row: each of the two groups holds at most one point and scores 1, times sqrt(3 x 3 tiles)
    val out = lines { CondenserBenchCmd.main(Array("2", "1", "1", "blsom", "near", "mst", "3", "bogo@2", twoClasses())) }
    // Lines starting with # are headers; only the score lines are compared.
    assertEquals(Seq("6.0", "6.0"), out.filterNot(_.startsWith("#")).toSeq)
  }

  @Test def evaluateAnnotatesByTheQueriesUpToTheMaximum(): Unit = {
    val out = lines { EvaluateCmd.main(Array("F", "F", "1", "-0.5", "6", "knn R 1 E", "randomAdd@2", twoClasses())) }
    assertEquals("## numTest:  10", out(2))
    val loops = out.filterNot(_.startsWith("#")).map(_.split(" "))
    // The first two fields pair the loop number with the annotated count, which grows by the 2 of
    // randomAdd@2 and stops at the 6 given as the maximum.
    assertEquals(Seq("1 2", "2 4", "3 6"), loops.map(_.take(2).mkString(" ")).toSeq)
    assertEquals("0.0", loops.last(2))
  }

  @Test def decForestQueryAsksForTheSampleBetweenTheClasses(): Unit = {
    val attrs = Array[Attr](new AttrNumeric("a"), new AttrNominal("class", Array("lo", "hi")))
    // Values below 1 get class 0 (lo) and the rest class 1 (hi), giving one cluster around 0.2 and
    // one around 5.2.
    val known = new Arff("k", attrs, Array(0f, 0.2f, 0.4f, 5f, 5.2f, 5.4f).map(a => Array(a, if (a < 1) 0f else 1f)))
    val unknown = new Arff("u", attrs, Array(Array(0.1f, 0f), Array(2.7f, 0f), Array(5.3f, 1f)))
    // Of the unknown values 0.1, 2.7 and 5.3, only 2.7 lies between the lo cluster (up to 0.4) and
    // the hi cluster (from 5.0), so index 1 is queried.
    assertEquals(Seq(1), QueryGeneratorParser("decForest@E~G~f~30~-~-/1").generateNewQueryIdxs(unknown, known).toSeq)
  }

  @Test def learningCurveTakesPercentsFractionsAndCountsAsSortedSizes(): Unit = {
    val out = lines { LearningCurveGeneratorCmd.main(Array(twoClasses(), "knn R 1 E", "countOnly", "-", "10%", "1/4", "500", "3", "0")) }
    // With the 20 rows of twoClasses, 10% gives 2, 1/4 gives 5, the count 3 stays 3 and 500 ends
    // as 20; the sizes print in ascending order.
    assertEquals(Seq("1", "2", "3", "5", "20"), out.toSeq)
  }

  @Test def learningCurveAccuracyRisesWithTheTaughtRows(): Unit =
    // Both methods must give the same lines, with the accuracy as the third field of each line.
    for (method <- Seq("supervised", "active")) {
      val out = lines { LearningCurveGeneratorCmd.main(Array(twoClasses(), "knn R 1 E", method, "3", "1", "10", "20")) }.map(_.split(" "))
      // one taught row: only the 9 other rows of its class, of the 19 left, are right
      assertEquals(9.0 / 19, out(0)(2).toDouble, 1e-9)
      assertEquals("1.0", out(1)(2))
      assertEquals(Seq("20"), out(2).toSeq) // no row left to test
    }

  @Test def featureExtractorWithoutLabelImageWritesLabelMinusOne(): Unit = {
    val d = tmpDir()
    val roi = new PointRoi(Array(4f, 0f), Array(5f, 1f), 2)
    UtilRoiMgr.setName(roi, 0)
    UtilRoi.saveAsRoiZip(Seq(roi), d + "/p.zip")
    val ft = IJ.createImage("ft", "8-bit white", 10, 10, 1)
    FeatureExtractor.main(Array(d + "/p.zip", "-", tif(ft, new File(d, "ft.tif")), "meanIntensity", "3", d + "/x"))
    // The white feature image makes the one feature 255, and with "-" in place of a label image
    // the class has only the value -1.
    assertEquals(Seq("@ATTRIBUTE class {-1}", "@DATA", "255.0,-1"), text(d + "/x.arff").drop(2))
    // Each arfi line is x, y, slice, label and a last flag: (4, 5) gets 1 and the single ARFF row,
    // while (0, 1) gets 0 and no row.
    assertEquals(Seq("4,5,0,-1,1", "0,1,0,-1,0"), text(d + "/x.arfi"))
  }

  @Test def pointRoisGiveFeatureRowsThatSaveAndLoadUnchanged(): Unit = {
    val d = tmpDir()
    val rois = for (z <- 0 to 1) yield {
      val r = new PointRoi(Array(4f, 15f, 0f), Array(5f + z, 5f, 1f), 3)
      UtilRoiMgr.setName(r, z); r
    }
    val zip = new File(d, "p.zip").getPath
    UtilRoi.saveAsRoiZip(rois, zip)
    // MultiPointsRoi prints x, y and slice of each point in ROI order, slice after slice.
    assertEquals(Seq("4 5 0", "15 5 0", "0 1 0", "4 6 1", "15 5 1", "0 1 1"), lines { MultiPointsRoi.main(Array(zip)) }.toSeq)
    // feature: 10 on the left half, 50 + slice on the right; label 0 on the left, 1 on the right
    val (ft, lb) = (IJ.createImage("ft", "8-bit black", 20, 20, 2), IJ.createImage("lb", "8-bit black", 20, 20, 2))
    for (z <- 1 to 2) {
      val f = ft.getStack.getProcessor(z); f.setValue(10); f.fill(); f.setRoi(10, 0, 10, 20); f.setValue(50 + z); f.fill()
      val l = lb.getStack.getProcessor(z); l.setRoi(10, 0, 10, 20); l.setValue(1); l.fill()
    }
    FeatureExtractor.main(Array(zip, tif(lb, new File(d, "lb.tif")), tif(ft, new File(d, "ft.tif")), "meanIntensity", "3", d + "/x"))
    // The label is 0 left of x = 10 and 1 from it; the points at (0, 1) again get the flag 0.
    assertEquals(Seq("4,5,0,0,1", "15,5,0,1,1", "0,1,0,0,0", "4,6,1,0,1", "15,5,1,1,1", "0,1,1,0,0"), text(d + "/x.arfi"))
    // Only the flagged points give rows: ROI slice 0 reads stack slice 1 (51) and ROI slice 1
    // reads stack slice 2 (52).
    assertEquals(Seq("10.0,0", "51.0,1", "10.0,0", "52.0,1"), text(d + "/x.arff").dropWhile(_ != "@DATA").tail)
    // Loading x and saving it as y must reproduce both files line for line.
    ExtractedLoadSaveTestCmd.main(Array(d + "/x", d + "/y"))
    for (ext <- Seq(".arff", ".arfi")) assertEquals(text(d + "/x" + ext), text(d + "/y" + ext))
  }

  @Test def sliceCrossValidationTestsEachSliceOnTheOthers(): Unit = {
    val b = new File(tmpDir(), "s").getPath
    write(new File(b + ".arff"), "@RELATION s", "@ATTRIBUTE attr0 NUMERIC", "@ATTRIBUTE class {0,1}", "@DATA",
      "10,0", "50,1", "12,0", "11,0", "49,1", "48,0")
    write(new File(b + ".arfi"), "1,1,0,0,1", "2,1,0,1,1", "9,9,0,0,0", "3,1,0,0,1", "1,2,1,0,1", "2,2,1,1,1", "3,2,1,0,1")
    // Of the seven arfi lines, 9,9 has flag 0 and no ARFF row, so slice 0 holds 10, 50, 12 and
    // slice 1 holds 11, 49, 48.
    val out = lines { SliceCrossValidation.main(Array("knn R 1 E", "4x3", b)) }
    // the 48 of slice 1 is nearest to the 50 of slice 0: predicted 1, actually 0
    assertEquals(Seq("   3 |    3    0 ", "   3 |    1    2 "), out.dropWhile(_ != "total").slice(5, 7).toSeq)
    val ip = IJ.openImage(b + "-OUT.tif").getStack.getProcessor(2)
    // The output image stores the prediction plus 1: on slice 1, 11 is predicted 0 and 49 and 48
    // are predicted 1, giving 1, 2, 2.
    assertEquals(Seq(1, 2, 2), Seq(ip.get(1, 2), ip.get(2, 2), ip.get(3, 2)))
    // labels 1 and 2 in place of 0 and 1 give the same counts
    write(new File(b + "1.arff"), text(b + ".arff"): _*)
    // Field 3 of each arfi line is the label; adding 1 turns 0 and 1 into 1 and 2.
    write(new File(b + "1.arfi"), text(b + ".arfi").map(_.split(",").toSeq).map(f => f.updated(3, f(3).toInt + 1).mkString(",")): _*)
    assertEquals(Seq("   3 |    3    0 ", "   3 |    1    2 "),
      lines { SliceCrossValidation.main(Array("knn R 1 E", "-", b + "1")) }.dropWhile(_ != "total").slice(5, 7).toSeq)
  }

  @Test def supervisedSegSavesARegressionForestAndAppliesItAgain(): Unit = {
    val ft = SuplTest.halvesFt("rft", 24, 16)
    val tgt = IJ.createImage("tgt", "32-bit black", 24, 16, 1)
    val t = tgt.getProcessor
    t.setValue(10); t.fill(); t.setRoi(12, 0, 12, 16); t.setValue(20); t.fill(); t.resetRoi()
    val df = new File(tmpDir(), "r.df").getPath
    try {
      // Trains a regression forest on the target (10 left of x = 12, 20 from it), saves it to df
      // and returns its output image.
      val mk = IjRun.plugIn("LpxSupervisedSeg", tgt, s"ssmode=mkRegressionForest numtrees=5 saveforest featureimg=rft forest=$df").getProcessor
      val ap = IjRun.plugIn("LpxSupervisedSeg", ft, s"ssmode=applyForest forest=$df").getProcessor
      // Both the training output and the reapplied forest must give 10 at the two corners of the
      // left half and 20 at those of the right.
      for (ip <- Seq(mk, ap)) assertEquals((10f, 10f, 20f, 20f), (ip.getf(0, 0), ip.getf(11, 15), ip.getf(12, 0), ip.getf(23, 15)))
    } finally Interpreter.removeBatchModeImage(ft)
  }

  @Test def dotsLearnWritesTheDotsAsAClassificationArff(): Unit = {
    val imp = IJ.createImage("dots", "8-bit black", 20, 20, 1)
    for ((x, y, v) <- Seq((5, 5, 100), (8, 10, 200), (10, 4, 100))) imp.getProcessor.set(x, y, v)
    val f = tmpFile(".arff").getPath
    IjRun.plugIn("LpxDotsLearn", imp, s"dlmode=writeDotsClassificationArff__ write=$f")
    // Each row is x, y and value, listed by rising y: (10, 4), (5, 5), (8, 10); the values 100 and
    // 200 become the nominal classes.
    assertEquals(Seq("@ATTRIBUTE intensity {100.0,200.0}", "@DATA", "10.0,4.0,100.0", "5.0,5.0,100.0", "8.0,10.0,200.0"), text(f).drop(3))
  }
}
