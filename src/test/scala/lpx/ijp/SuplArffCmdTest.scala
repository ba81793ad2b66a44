/*
 * Runs the command-line programs on ARFF files and distance matrices, and the LpxArff plug-in
 * through IjRun.plugIn. Each result is compared with attribute lists, data rows and written files
 * traced by hand. Most tests read the shared file abc: four rows with the numeric attributes a and
 * b and the nominal class c over {p,q,s}, so every test can see where a row or label went. data
 * and attrs cut the output down to the rows and the attribute lines, so assertions ignore the rest
 * of the header.
 */
package lpx.ijp

import java.io.File

import ij.IJ
import ij.`macro`.Interpreter
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.supl._
import org.junit.Assert._
import org.junit.Test

import CoreCmd._

/** the command-line programs on ARFF files and distance matrices, and the LpxArff plug-in */
class SuplArffCmdTest {
  /**
   * Row i holds a = i + 1 and b = 10 times a; q labels two rows, and p and s one each.
   */
  private val rows = Seq("1.0,10.0,q", "2.0,20.0,p", "3.0,30.0,q", "4.0,40.0,s")
  private def arff(data: String*): String =
    // Writes a temporary ARFF with the attributes a, b and c and the given rows; the result is
    // passed to the programs as the file's path.
    write(tmpFile(".arff"), Seq("@RELATION r", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE b NUMERIC", "@ATTRIBUTE c {p,q,s}", "@DATA") ++ data: _*)
  private def abc = arff(rows: _*)
  private def read(f: String): Seq[String] = UtilFile.file2lines(f).toSeq
  private def data(out: Seq[String]): Seq[String] = out.dropWhile(_ != "@DATA").tail
  private def attrs(out: Seq[String]): Seq[String] = out.filter(_.startsWith("@ATTRIBUTE"))

  @Test def appendDimPutsTheOtherFilesAttributesBeforeTheClass(): Unit = {
    val x = write(tmpFile(".arff"), "@RELATION t", "@ATTRIBUTE x NUMERIC", "@ATTRIBUTE y {u}", "@DATA", "5,u", "6,u", "7,u", "8,u")
    val out = lines { ArffAppendDimAsSupervisedCmd.main(Array(abc, x)) }
    // The relation name joins the two relation names, r and t.
    assertEquals("@RELATION rt", out.head)
    // The third attribute is x, named after the second file's path and inserted before the class
    // c.
    assertEquals(s"@ATTRIBUTE ${x}x NUMERIC", attrs(out)(2))
    assertEquals(Seq("1.0,10.0,5.0,q", "2.0,20.0,6.0,p", "3.0,30.0,7.0,q", "4.0,40.0,8.0,s"), data(out))
  }

  @Test def combineAnnMovesTheSamplesToTheOtherLabelAndDropsTheEmptyOne(): Unit = {
    val out = lines { ArffCombineAnnAsSupervised.main(Array(abc, "s", "q")) }
    // All s rows become q, and s leaves the class values because no row keeps it.
    assertEquals("@ATTRIBUTE c {p,q}", attrs(out).last)
    assertEquals(Seq("q", "p", "q", "q"), data(out).map(_.split(",").last))
  }

  @Test def convWritesTsvWithTheClassIndex(): Unit = {
    val dst = tmpFile(".tsv").getPath
    ArffConvCmd.main(Array(abc, dst))
    // The class is written as its index in {p,q,s}: q is 1.0, p 0.0 and s 2.0.
    assertEquals(Seq("1.0\t10.0\t1.0", "2.0\t20.0\t0.0", "3.0\t30.0\t1.0", "4.0\t40.0\t2.0"), read(dst))
  }

  @Test def cropDataKeepsTheFirstSamples(): Unit =
    assertEquals(rows.take(2), data(lines { ArffCropDataCmd.main(Array(abc, "2")) }))

  @Test def filterAttrsKeepsTheSelectedColumns(): Unit = {
    // The selector 101 keeps a and c and drops b.
    val out = lines { ArffFilterAttrsCmd.main(Array("selectors", abc, "101")) }
    assertEquals(Seq("@ATTRIBUTE a NUMERIC", "@ATTRIBUTE c {p,q,s}"), attrs(out))
    assertEquals(Seq("1.0,q", "2.0,p", "3.0,q", "4.0,s"), data(out))
  }

  @Test def fromCsvSkipsCommentsAndMakesTheLastFieldTheClass(): Unit = {
    // The separator is ";" and the relation t; the "# c" line and the blank line give no rows, and
    // the class values are x and y.
    val out = lines { ArffFromCsvCmd.main(Array(";", "t", write(tmpFile(".csv"), "# c", "1;2;x", "3;4;y", "", "5;6;x"))) }
    assertEquals("@ATTRIBUTE class {x,y}", attrs(out).last)
    assertEquals(Seq("1.0,2.0,x", "3.0,4.0,y", "5.0,6.0,x"), data(out))
  }

  @Test def fromSparseMatrixFillsTheUnlistedIndicesWithZero(): Unit = {
    // A token with a colon sets that index, and one without sets its index to 1: "1" gives
    // attribute 1 the value 1.0. The highest index 3 makes four numeric attributes plus the class.
    val out = lines { ArffFromSparseMatrixFileCmd.main(Array(" ", "t", write(tmpFile(".txt"), "0:1.5 3:2 a", "1 2:4 b"))) }
    assertEquals(5, attrs(out).length)
    assertEquals(Seq("1.5,0.0,0.0,2.0,a", "0.0,1.0,4.0,0.0,b"), data(out))
  }

  @Test def idxsPerClassListsTheSampleIndicesOfEachLabel(): Unit =
    // tail skips the first output line; indices count from 0 in the order of abc.
    assertEquals(Seq("class: p : 1", "class: q : 0 2", "class: s : 3"), lines { ArffIdxsPerClassCmd.main(Array(abc)) }.tail.toSeq)

  @Test def joinSamplesAppendsTheRowsOfTheLaterFiles(): Unit =
    assertEquals(rows ++ Seq("9.0,90.0,p"), data(lines { ArffJoinSamplesCmd.main(Array(abc, arff("9,90,p"))) }))

  @Test def randomSplitPartsTheSamplesByPercent(): Unit = {
    val (d1, d2) = (tmpFile(".arff").getPath, tmpFile(".arff").getPath)
    ArffRandomSplitCmd.main(Array(abc, "25%", d1, d2))
    val (p1, p2) = (data(read(d1)), data(read(d2)))
    // 25% of the four rows is one row for d1 and three for d2; whichever row is drawn, together
    // they hold all four.
    assertEquals((1, 3), (p1.length, p2.length))
    assertEquals(rows.sorted, (p1 ++ p2).sorted)
  }

  @Test def removeSpecifiedAnnDropsTheSamplesAndTheLabel(): Unit = {
    val out = lines { ArffRemoveSpecifiedAnnSamplesAsSupervisedCmd.main(Array(abc, "q")) }
    assertEquals("@ATTRIBUTE c {p,s}", attrs(out).last)
    // Both q rows go, and q leaves the class values.
    assertEquals(Seq("2.0,20.0,p", "4.0,40.0,s"), data(out))
  }

  @Test def renameAnnRenamesTheLabelInPlace(): Unit = {
    val out = lines { ArffRenameAnnAsSupervised.main(Array(abc, "q", "z")) }
    assertEquals("@ATTRIBUTE c {p,z,s}", attrs(out).last)
    // q becomes z in the same place, so the index order of the values is kept.
    assertEquals(Seq("z", "p", "z", "s"), data(out).map(_.split(",").last))
  }

  @Test def separateByIndexWritesTheGivenSamplesApart(): Unit = {
    val (a, b) = (tmpFile(".arff").getPath, tmpFile(".arff").getPath)
    ArffSeparateByIndexCmd.main(Array(abc, "3:1", a, b))
    // The indices 3 and 1 go to a in ascending order, and the other rows go to b.
    assertEquals((Seq(rows(1), rows(3)), Seq(rows(0), rows(2))), (data(read(a)), data(read(b))))
  }

  @Test def arffTestSplitsIntoThreeAndJoinsAllSamplesBack(): Unit = {
    val out = lines { ArffTestCmd.main(Array(abc)) }
    assertEquals("attr: 3, data: 4", out.head)
    // Three *** lines separate the split parts; the rows after "--- joinAll ---" must be all four,
    // in any order.
    assertEquals(3, out.count(_ == "***"))
    assertEquals(rows.sorted, data(out.dropWhile(_ != "--- joinAll ---")).sorted)
  }

  @Test def toCsvWritesOneFilePerLabel(): Unit = {
    val base = new File(tmpDir(), "o").getPath
    ArffToCsvCmd.main(Array(abc, ",", "f", base, "-"))
    // Files base.0, .1 and .2 hold p, q and s; each starts with "# label", and each row ends with
    // a comma where the class was dropped.
    assertEquals(Seq(Seq("# p", "2.0,20.0,"), Seq("# q", "1.0,10.0,", "3.0,30.0,"), Seq("# s", "4.0,40.0,")),
      (0 to 2).map(i => read(base + "." + i)))
  }

  @Test def toTiffLaysTheSamplesOutAsColumns(): Unit = {
    val dst = tmpFile(".tif").getPath
    ArffToTiffCmd.main(Array(abc, "t", dst))
    val ip = IJ.openImage(dst).getProcessor
    assertEquals((4, 3), (ip.getWidth, ip.getHeight))
    // Samples become columns and attributes rows: (1, 0) is a of row 1, (2, 1) is b of row 2, and
    // (3, 2) is the class s of row 3 as its index 2.
    assertEquals(Seq(2f, 30f, 2f), Seq(ip.getf(1, 0), ip.getf(2, 1), ip.getf(3, 2)))
  }

  /**
   * A symmetric matrix with a zero diagonal, where each distance from 1 to 6 appears for exactly
   * one pair.
   */
  private def distMat = write(tmpFile(".tsv"), "0\t1\t2\t3", "1\t0\t5\t4", "2\t5\t0\t6", "3\t4\t6\t0")

  @Test def distMatConvertListsTheFarthestPairs(): Unit = {
    val dst = tmpFile(".txt").getPath
    DistMatFormatConvertCmd.main(Array(distMat, "tsv", dst, "top-3"))
    // After the count of items, each line is rank, then the two 0-based indices, then the
    // distance: 6 is at (2, 3), 5 at (1, 2) and 4 at (1, 3).
    assertEquals(Seq("# 4", "1 2 3 6.0", "2 1 2 5.0", "3 1 3 4.0"), read(dst))
  }

  @Test def distMatSplitKeepsTheDistancesWithinEachPart(): Unit = {
    val base = new File(tmpDir(), "dm").getPath
    DistMatSplitCmd.main(Array(distMat, "tsv", base, "tsv", "2"))
    val parts = Seq("-000", "-001").map(s => read(base + s).map(_.split("\t").map(_.toFloat).toSeq))
    // Each 2 x 2 part must have a zero diagonal and be symmetric.
    for (p <- parts) assertEquals((0f, 0f, p(0)(1)), (p(0)(0), p(1)(1), p(1)(0)))
    // each distance tells its pair: the two parts hold complementary pairs
    assertTrue(Set(Set(1f, 6f), Set(2f, 4f), Set(3f, 5f)) contains parts.map(_(0)(1)).toSet)
  }

  @Test def arffPlugInClassifiesAFeatureStackByTheChosenEstimator(): Unit = {
    Interpreter.batchMode = true
    val f = write(tmpFile(".arff"), Seq("@RELATION r", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE b NUMERIC", "@ATTRIBUTE c {lo,hi}", "@DATA") ++
      (0 until 6).map(i => if (i % 2 == 0) s"$i,$i,lo" else s"${100 + i},${100 + i},hi"): _*)
    val ft = IJ.createImage("ft", "32-bit black", 6, 2, 2)
    // The right half (x from 3) is 103 on both slices and the left half stays 0, so 1-NN gives lo
    // (0) on the left and hi (1) on the right.
    for (z <- 1 to 2) { val ip = ft.getStack.getProcessor(z); ip.setRoi(3, 0, 3, 2); ip.setValue(103); ip.fill() }
    Interpreter.addBatchModeImage(ft)
    val ip = IjRun.plugIn("LpxArff", ft, "arffmode=classifyFtStk__ algorithm=knn k=1 arff=" + f).getProcessor
    assertEquals(Seq(0f, 0f, 1f, 1f), Seq(ip.getf(0, 0), ip.getf(2, 1), ip.getf(3, 0), ip.getf(5, 1)))
  }

  @Test def arffPlugInWritesTheSlicesOfEachPixelAsASample(): Unit = {
    Interpreter.batchMode = true
    val imp = IJ.createImage("px", "8-bit black", 2, 1, 2)
    imp.getStack.getProcessor(1).set(1, 0, 7)
    imp.getStack.getProcessor(2).set(0, 0, 9)
    Interpreter.addBatchModeImage(imp)
    val dst = tmpFile(".arff").getPath
    IjRun.plugIn("LpxArff", imp, "arffmode=fromIpsByPixelLocation__ arff=" + dst)
    // Pixel (0, 0) reads 0 and 9 across the slices and pixel (1, 0) reads 7 and 0, one row each.
    assertEquals(Seq("0.0,9.0", "7.0,0.0"), data(read(dst)))
  }

  @Test(timeout = 20000) def replaceNaNFillsFromTheColumnAndLeavesAnAllMissingColumn(): Unit = {
    val out = lines { ArffFilterAttrsCmd.main(Array("replaceNaN", arff("NaN,NaN,q", "NaN,20.0,p", "NaN,20.0,q"))) }
    // b's NaN takes 20.0, the only value in that column, while a, with no value at all, stays NaN.
    assertEquals(Seq("NaN,20.0,q", "NaN,20.0,p", "NaN,20.0,q"), data(out))
  }
}
