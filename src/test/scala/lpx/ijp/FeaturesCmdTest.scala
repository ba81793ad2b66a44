/*
 * These tests run the command-line feature tools through their main methods. Inputs are written to
 * temporary files with the CoreCmd helpers tmpDir, tmpFile, write and tif. The results are read
 * back either from standard output captured by lines, or from the files the tools write. Feature
 * files follow one layout: a header starting "#XYN,target,numX,numY,numZ,1,", then rows whose
 * first eight fields are five zeros, the width, the height and a name, followed by the feature
 * values.
 */
package lpx.ijp

import java.io.File

import ij.{IJ, ImagePlus, ImageStack}
import ij.process.{ByteProcessor, FloatProcessor}
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.lib.{LpxExc, UtilFile, UtilRoi, UtilRoiMgr}
import lpx.ijp.plg.features._
import CoreCmd._

class FeaturesCmdTest {
  /**
   * Builds an 8-bit image with value (16x + 3y) mod 256, so nearby pixels differ.
   */
  private def ramp(w: Int, h: Int) = {
    val ip = new ByteProcessor(w, h)
    for (y <- 0 until h; x <- 0 until w) ip.set(x, y, (x * 16 + y * 3) % 256)
    ip
  }
  /**
   * Reads every line of a file, keeping blank lines and header lines.
   */
  private def read(f: File) = UtilFile.file2lines(f.getPath).toSeq

  @Test def fileConcatPrintsTheHeaderThenTheListedRows(): Unit = {
    val d = tmpDir()
    // a.ft has its own header and a blank line between two rows, while b.ft has a single row.
    write(new File(d, "a.ft"), "#h", "1,2", "", "3,4")
    write(new File(d, "b.ft"), "5,6")
    val list = write(new File(d, "list"), "b", "#a", "", "a")
    // The list names b, then a "#" line and a blank line, then a. The expected output is one
    // generated header ending with the list path, followed by b's row and then a's rows in list
    // order. The list's "#" and blank lines are skipped, and so are each feature file's own header
    // and blank lines.
    assertEquals(Seq("#XYN,target,numX,numY,numZ,1," + list, "5,6", "1,2", "3,4"),
      lines { FileConcatCmd.main(Array(list, d.getPath, ".ft")) }.toSeq)
  }

  @Test def fileConcatIterWritesOneFilePerList(): Unit = {
    val (d, ls, dst) = (tmpDir(), tmpDir(), new File(tmpDir(), "out"))
    write(new File(d, "a.ft"), "1,2")
    write(new File(d, "b.ft"), "#h", "3,4")
    write(new File(ls, "l1"), "a", "b")
    write(new File(ls, "l2"), "b")
    // Each list file in ls is expected to produce an output file with the same name under dst.
    FileConcatIterCmd.main(Array(ls.getPath, d.getPath, ".ft", dst.getPath))
    // tail drops the generated header; b's own "#h" line does not show up among the rows.
    assertEquals(Seq("1,2", "3,4"), read(new File(dst, "l1")).tail)
    assertEquals(Seq("3,4"), read(new File(dst, "l2")).tail)
    // The generated header of each output file ends with the name of its list.
    assertTrue(read(new File(dst, "l2")).head.endsWith("l2"))
  }

  @Test def forFilesWritesTheSizeNameAndFeaturesOfEachImage(): Unit = {
    val (src, dst) = (tmpDir(), new File(tmpDir(), "dst"))
    val ip = ramp(16, 12)
    tif(new ImagePlus("a", ip), new File(src, "a.tif"))
    ForFilesCmd.main(Array(src.getPath, dst.getPath))
    // The pattern fails unless the file holds exactly two lines: a header and one row.
    val Seq(h, row) = read(new File(dst, "a.tif.ftcsv"))
    assertEquals("#XYN,target,numX,numY,numZ,1,a.tif", h)
    assertTrue(row, row.startsWith("0,0,0,0,0,16,12,a.tif,8.0,6.0,"))
    // The row has the eight leading fields plus one field per LpxFeatures296 feature of the same
    // image.
    assertEquals(8 + LpxFeatures296.extract(ip).size, row.split(",").length)
  }

  @Test def histogramAfterScaleCountsPixelsIn256BinsFromTheMinimum(): Unit = {
    // The values are 2, 4, 4 and 512, so the minimum is 2.
    val f = tif(new ImagePlus("h", new FloatProcessor(4, 1, Array(2f, 4f, 4f, 512f))), tmpFile(".tif"))
    val Array(names, vals) = lines { HistogramAfterScale.main(Array(f)) }.map(_.split("\t"))
    assertEquals(Seq("HistogramAfterScale-binWidth", "HistogramAfterScale-minVal", "HistogramAfterScale-bin0"), names.take(3).toSeq)
    // 258 fields are the bin width, the minimum and 256 bins.
    assertEquals(258, vals.length)
    val v = vals.map(_.toDouble)
    // The bin width is (512 - 2) / 255 = 2, so 2 falls in bin 0 and both 4s fall in bin 1.
    assertEquals(Seq(2.0, 2.0, 1.0, 2.0), v.take(4).toSeq)
    // 512 lands in the last bin, and the bins sum to the 4 pixels once the two leading values (2 +
    // 2) are taken away.
    assertEquals((1.0, 4.0), (v.last, v.sum - 4))
  }

  @Test def joinDimAppendsTheFeaturesOfTheOtherFiles(): Unit = {
    val a = write(tmpFile(".ft"), "#XYN,h", "0,0,0,0,0,4,4,x,1,1,7", "0,0,0,0,0,4,4,y,1,1,8")
    val b = write(tmpFile(".ft"), "#other", "0,0,0,0,0,4,4,x,1,1,5,6", "", "0,0,0,0,0,4,4,y,1,1,9,10")
    // Each row keeps a's header and a's fields, and gains the fields of b's matching row beyond
    // its first ten (5,6 and 9,10).
    assertEquals(Seq("#XYN,h", "0,0,0,0,0,4,4,x,1,1,7,5,6", "0,0,0,0,0,4,4,y,1,1,8,9,10"),
      lines { JoinDimCmd.main(Array(a, b)) }.toSeq)
  }

  @Test def mapSqToImgMakesOnePixelPerSquareAndOneSlicePerFeature(): Unit = {
    val d = tmpDir()
    val src = tif(new ImagePlus("r", ramp(16, 16)), new File(d, "r.tif"))
    val dst = new File(d, "o.tif").getPath
    // Squares 8 wide stepped by 4 on a 16 x 16 image start at 0, 4 and 8, which gives a 3 x 3
    // grid. The x slice holds the square centres 4, 8 and 12.
    MapSqToImgCmd.main(Array("8", "4", src, dst))
    val st = IJ.openImage(dst).getStack
    assertEquals((3, 3, LpxFeatures296.extract(ramp(8, 8)).size), (st.getWidth, st.getHeight, st.getSize))
    assertEquals(Seq("x", "y"), Seq(st.getSliceLabel(1), st.getSliceLabel(2)))
    assertEquals(Seq(4f, 8f, 12f), (0 until 3).map(st.getProcessor(1).getf(_, 0)))
    val max = (1 to st.getSize).find(st.getSliceLabel(_) == "origIntMax").get
    // The first square covers x, y = 0..7, so its largest ramp value is 16 x 7 + 3 x 7 = 133.
    assertEquals(7 * 16 + 7 * 3f, st.getProcessor(max).getf(0, 0), 0f)
  }

  @Test def roiAndImagesToArffTakesEachRoiFeaturesFromItsSlice(): Unit = {
    val d = tmpDir()
    val (s0, s1) = (new ByteProcessor(8, 8), new ByteProcessor(8, 8))
    // Slice s0 is 10 on its left half and 30 on its right half, and slice s1 is 50 everywhere.
    s0.setValue(10); s0.fill(); s0.setValue(30); s0.setRoi(4, 0, 4, 8); s0.fill(); s1.setValue(50); s1.fill()
    val st = new ImageStack(8, 8); st.addSlice(s0); st.addSlice(s1)
    val img = tif(new ImagePlus("s", st), new File(d, "s.tif"))
    val zip = new File(d, "r.zip").getPath
    // The rows are expected in ROI order. The first two ROIs, on s0's halves, give 10 (a) and 30
    // (b). The third ROI, with 1 in that position, reads s1's 50.
    UtilRoi.saveAsRoiZip(Seq(UtilRoiMgr.makeRoi(0, 0, 4, 8, 0, "a"), UtilRoiMgr.makeRoi(4, 0, 4, 8, 0, "b"),
      UtilRoiMgr.makeRoi(0, 0, 4, 4, 1, "a")), zip)
    val dst = new File(d, "o.arff").getPath
    RoiAndImagesToArffCmd.main(Array("false", dst, img, zip, "meanIntensity"))
    assertEquals(Seq("@RELATION RoiAndImagesToArffCmd", "@ATTRIBUTE feature0 NUMERIC", "@ATTRIBUTE class {a,b}",
      "@DATA", "10.0,a", "30.0,b", "50.0,a"), read(new File(dst)).filter(_.nonEmpty))
  }

  @Test def stackImagesToArffNamesTheAttributesByTheFeatureSets(): Unit = {
    val st = new ImageStack(4, 4); st.addSlice("x", ramp(4, 4)); st.addSlice("y", ramp(4, 4))
    val dst = tmpFile(".arff")
    StackImagesToArffCmd.main(Array("false", dst.getPath, tif(new ImagePlus("s", st), new File(tmpDir(), "s.tif")),
      "feature", "meanIntensity", "centerIntensity"))
    // Attributes are expected as feature name plus "_" plus the image title, and the class values
    // are the slice labels x and y.
    assertEquals(Seq("@ATTRIBUTE meanIntensity_s NUMERIC", "@ATTRIBUTE centerIntensity_s NUMERIC", "@ATTRIBUTE class {x,y}"),
      read(dst).filter(_.startsWith("@ATTRIBUTE")))
  }

  @Test def unknownFeatureSetRefusesToExtract(): Unit = {
    val f = tif(new ImagePlus("u", ramp(4, 4)), tmpFile(".tif"))
    // The LpxExc message is kept; the string stays empty if main returns normally.
    val err = try { UnknownFeatureSet.main(Array(f)); "" } catch { case e: LpxExc => e.getMessage }
    assertTrue(err, err.contains("dummy feature set"))
  }
}
