/*
 * Runs image plug-ins by entry class name through IjRun.plugIn on small images built in the test,
 * then checks the pixels of the image they leave current or the text window they open, which table
 * reads and closes. The images are made by rects, lines and ramp, whose coordinates the expected
 * values below are traced from. Further tests run command-line mains on TIFF and text files
 * written to new temporary directories, and the last ones call library objects directly with no
 * plug-in around them.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus, ImageStack, WindowManager}
import ij.gui.{Line, OvalRoi, PointRoi}
import ij.process.{ByteProcessor, FloatProcessor, ImageProcessor}
import ij.text.TextWindow
import org.junit.Assert._
import org.junit.Test

/**
 * Every plug-in test runs through IjRun.plugIn, which switches ImageJ to batch mode and redirects
 * its error messages, so a plug-in's error output fails the test instead of opening a dialog.
 */
class LinesTexturesTest {
  import IjRun.imp
  /** 64x48, filled rectangles (x, y, w, h) at 255 */
  private def rects(rs: (Int, Int, Int, Int)*): ByteProcessor = {
    val ip = new ByteProcessor(64, 48)
    ip.setValue(255)
    // Each rectangle is filled by setting it as the ROI first, e.g. (10, 10, 20, 12) fills x
    // 10..29 and y 10..21, which is 240 pixels.
    rs.foreach { case (x, y, w, h) => ip.setRoi(x, y, w, h); ip.fill() }
    // Without this, the last rectangle would stay the processor's ROI and could limit what a
    // plug-in processes.
    ip.resetRoi()
    ip
  }
  /**
   * Draws one-pixel lines in value v on a black 64x48 image, e.g. (10, 20, 50, 20) sets the 41
   * pixels x 10..50 on row 20.
   */
  private def lines(v: Int, ls: (Int, Int, Int, Int)*): ByteProcessor = {
    val ip = new ByteProcessor(64, 48)
    ip.setValue(v)
    ls.foreach { case (x0, y0, x1, y1) => ip.drawLine(x0, y0, x1, y1) }
    ip
  }
  private def ramp(w: Int, h: Int): ByteProcessor = {
    val ip = new ByteProcessor(w, h)
    // Every column holds one value, 4x, and every row is the same, e.g. x = 10 gives 40; at widths
    // up to 64 the value tops out at 252 without wrapping.
    for (y <- 0 until h; x <- 0 until w) ip.set(x, y, x * 4 % 256)
    ip
  }
  /** the lines of the table window of that title; the window is closed */
  private def table(title: String): Seq[String] = {
    val w = WindowManager.getWindow(title).asInstanceOf[TextWindow]
    val tp = w.getTextPanel
    // The column headings come first, so element 0 is the header and element 1 the first data row.
    val ls = tp.getColumnHeadings +: (0 until tp.getLineCount).map(tp.getLine)
    w.close()
    ls
  }
  private def nonZero(ip: ImageProcessor) =
    // Coordinates come row by row, x fastest, so the tests that compare sequences rather than sets
    // depend on this order.
    for (y <- 0 until ip.getHeight; x <- 0 until ip.getWidth if ip.getf(x, y) != 0) yield (x, y)

  // plug-in entries

  @Test def blobsExtractedAndFilledBack(): Unit = {
    val enc = IjRun.plugIn("LpxBlob", imp(rects((10, 10, 20, 12), (40, 30, 8, 8))), "blobmode=extractFromBi connect8")
    val ist = IjRun.plugIn("LpxBlob", enc, "blobmode=fillBlobToSli").getStack
    assertEquals(2, ist.getSize)
    // One slice per blob comes back, holding the 20x12 = 240 and 8x8 = 64 pixels of the two
    // rectangles; a set of sizes ignores the order of the slices.
    assertEquals(Set(240, 64), (1 to 2).map(z => nonZero(ist.getProcessor(z)).size).toSet)
  }

  @Test def blobAreaIsDrawn(): Unit = {
    val ip = IjRun.plugIn("LpxBlobMeasure", imp(rects((10, 10, 20, 12), (40, 30, 8, 8))), "blobmeasuremode=selected feature=area connect8").getProcessor
    // Each blob's pixels carry its own area, and the background stays 0.
    assertEquals((240f, 64f, 0f), (ip.getf(15, 15), ip.getf(44, 34), ip.getf(0, 0)))
  }

  @Test def chainCodeDrawsTheContour(): Unit = {
    val enc = IjRun.plugIn("LpxChainCode", imp(rects((10, 10, 20, 12))), "ccmode=extractFromBi connect8 roitype=polygon")
    val ip = IjRun.plugIn("LpxChainCode", enc, "ccmode=drawContour roitype=polygon").getProcessor
    // The rectangle's outer ring: 20 pixels on the top and bottom rows and 10 more on each side,
    // 60 in all.
    val border = for (y <- 10 until 22; x <- 10 until 30 if x == 10 || x == 29 || y == 10 || y == 21) yield (x, y)
    assertEquals(border.toSet, nonZero(ip).toSet)
  }

  @Test def descriptorSamplesTheContour(): Unit = {
    val ip = IjRun.plugIn("LpxDescriptor", imp(rects((10, 10, 20, 12))),
      "descrmode=sampler samplemode=numPts delta=5 numpts=8 draw=dot lowpassm=-0.5 ratio=2").getProcessor
    val dots = nonZero(ip)
    // numpts=8 asks for eight samples, and each must fall on that same ring.
    assertEquals(8, dots.size)
    assertTrue(dots.toString, dots.forall { case (x, y) => x == 10 || x == 29 || y == 10 || y == 21 })
  }

  @Test def shaverCutsAHair(): Unit = {
    // The hair is the three pixels x = 30, y 21..23, touching the main line from below; after
    // shaving only the 41 pixels of the main line may remain.
    val ip = IjRun.plugIn("LpxLineShaver", imp(lines(255, (10, 20, 50, 20), (30, 21, 30, 23))), "lineshavemode=shave length=5").getProcessor
    assertEquals((10 to 50).map((_, 20)), nonZero(ip))
  }

  @Test def tracerFollowsALine(): Unit = {
    val src = imp(lines(255, (10, 20, 50, 20)))
    // The point ROI gives the tracer its starting pixel at the left end of the line.
    src.setRoi(new PointRoi(10, 20))
    // the trace runs from the far end back to the start; the far end itself is left out
    val ip = IjRun.plugIn("LpxLineTracer", src, "connectlength=20 drawmode=points itv=10").getProcessor
    // 40 pixels, x 10..49, because the far end x = 50 is left out.
    assertEquals((10 to 49).map((_, 20)), nonZero(ip))
  }

  @Test def lineExtractGivesThinLines(): Unit = {
    val ip = lines(200, (5, 24, 58, 30), (30, 5, 30, 40))
    // Blurring spreads each line over several pixels, so the extractor has to thin them back.
    ip.blurGaussian(1)
    val dst = IjRun.plugIn("LpxLineExtract", imp(ip), "thrmethod=otsu shavelength=5").getProcessor
    // the vertical line stays one pixel wide all along
    assertEquals(Seq(30), (0 until 64).filter(dst.get(_, 15) != 0))
    // The vertical line must survive over its whole length, y 5..40, with no gaps.
    assertEquals((5 to 40).toSet, (0 until 48).filter(dst.get(30, _) != 0).toSet)
    // Pixels next to both ends of the slanted line are still set.
    assertTrue(dst.get(6, 24) != 0 && dst.get(57, 30) != 0)
  }

  @Test def mdnmsKeepsTheLine(): Unit = {
    val ip = lines(200, (5, 24, 58, 24))
    ip.blurGaussian(1)
    val dst = IjRun.plugIn("LpxLineByMdnms", imp(ip), "dim=2by4 length=7").getProcessor
    assertTrue(dst.getf(30, 24) > 0)
    // Four rows below the line the output is zero, so the blurred spread is suppressed.
    assertEquals(0f, dst.getf(30, 28), 0)
  }

  @Test def lineFeatureTable(): Unit = {
    IjRun.plugIn("LpxLineFeature", imp(lines(255, (10, 20, 50, 20))), "")
    val t = table("LineFeature")
    // Pairs each column heading with the first row's value, so columns are looked up by name.
    val row = t(0).split("\t").zip(t(1).split("\t")).toMap
    // The line from x 10 to 50 has 41 pixels.
    assertEquals("41.0", row("i_nPix"))
    assertEquals(41.0, row("m_totalLen").toDouble, 1.0)
  }

  @Test def lbpMarksTheNeighboursOfASpot(): Unit = {
    val ip = new ByteProcessor(9, 9)
    ip.setValue(100); ip.fill()
    ip.set(4, 4, 200)
    val dst = IjRun.plugIn("LpxTextureLbp", imp(ip), "center=original rotation=variant").getProcessor
    // Only the eight neighbours of the single bright pixel get a nonzero code; the spot itself and
    // the flat rest stay 0.
    assertEquals((for (y <- 3 to 5; x <- 3 to 5 if (x, y) != (4, 4)) yield (x, y)).toSet, nonZero(dst).toSet)
  }

  @Test def glcmOfVerticallyEqualPairs(): Unit = {
    IjRun.plugIn("LpxTextureGlcm", imp(ramp(16, 8)), "glcmmode=toResultWin dx=0 dy=1")
    val t = table("Glcm_ToResultWin")
    // Every column of the ramp holds one value, so each vertical pair is equal: contrast 0,
    // inverse difference moment 1, and the 16 equal-valued diagonal entries of 1/16 each give 16 x
    // (1/16)^2 = 0.0625.
    assertTrue(t.toString, Seq("Angular Second Moment: 0.0625", "Contrast: 0.0", "Inverse Difference Moment: 1.0").forall(t.contains))
  }

  @Test def hlacOfAConstantImageIsTheSameForEveryMask(): Unit = {
    val ip = new ByteProcessor(8, 6)
    ip.setValue(1); ip.fill()
    IjRun.plugIn("LpxTextureHlac", imp(ip), "maxorder(3..9)=3 numresolution(1..)=1")
    val t = table("TextureHlac")
    val vs = t(1).split("\t").toSeq
    assertEquals(t(0).split("\t").length, vs.length)
    // Every column, one per heading, holds the same value 24.0.
    assertEquals(Seq("24.0"), vs.distinct)
  }

  @Test def sgfOfARampIsOneComponent(): Unit = {
    IjRun.plugIn("LpxTextureSgf", imp(ramp(16, 8)), "numslice=4")
    val t = table("TextureSgf")
    assertTrue(t.toString, t(1).startsWith("noc0\t1.0\t1.0"))
  }

  @Test def sticsSelfPeaksInTheCentre(): Unit = {
    // Two identical ramp slices are correlated with themselves.
    val dst = IjRun.plugIn("Lpx_Stics", imp(ramp(32, 32), ramp(32, 32)), "mode=self").getProcessor
    // The centre (16, 16) holds the output's maximum and is greater than the value at the left
    // edge.
    assertEquals(dst.getStatistics.max, dst.getf(16, 16), 0)
    assertTrue(dst.getf(0, 16) < dst.getf(16, 16))
  }

  @Test def fiberSicsOnItsGrid(): Unit = {
    val dst = IjRun.plugIn("LpxFiberSics", imp(ramp(64, 64)), "width=32 step=4 radiusin=8 radiusout=10 statistic=avg").getProcessor
    // Values appear only on the grid x, y = 16, 20, ..., 44, 8 by 8 = 64 points.
    assertEquals((for (y <- 16 until 48 by 4; x <- 16 until 48 by 4) yield (x, y)).toSet, nonZero(dst).toSet)
  }

  @Test def noiseOnlyWhereSlicesDiffer(): Unit = {
    // A fixed seed keeps the noise, and so the test, the same on every run.
    val rnd = new java.util.Random(1)
    val ips = (0 until 4).map { z =>
      val ip = ramp(32, 32)
      // Only the right half, x 16..31, differs from slice to slice; the left half is the same ramp
      // in all four.
      for (y <- 0 until 32; x <- 16 until 32) ip.set(x, y, 100 + (rnd.nextGaussian * 20).toInt)
      ip
    }
    // sqsize=8 and step=8 on a 32x32 stack leave a 4x4 result.
    val dst = IjRun.plugIn("LpxEstimateNoise", imp(ips: _*), "sqsize=8 step=8").getProcessor
    for (y <- 0 until 4) {
      // Output columns 0 and 1 cover the identical left half, so their estimate is exactly 0.
      assertEquals(Seq(0f, 0f), Seq(0, 1).map(dst.getf(_, y)))
      assertTrue(Seq(2, 3).forall(dst.getf(_, y) > 0.5))
    }
  }

  @Test def contourProfileCountsColumns(): Unit = {
    val src = imp(ramp(64, 48))
    src.setRoi(new ij.gui.Roi(10, 10, 30, 20))
    IjRun.plugIn("LpxContourProf", src, "writetoresultwin")
    val t = table("ContourProf")
    // Each ROI column has 20 pixels of value 4x, so x = 10 sums to 20 x 40 = 800 and x = 11 to
    // 880.
    assertEquals(Seq("#numberOfPixel\tintensity", "20.0\t800.0", "20.0\t880.0"), t.take(3))
    // The header plus one line for each of the 30 ROI columns.
    assertEquals(31, t.size)
  }

  @Test def kymographAlongALine(): Unit = {
    val src = imp(ramp(64, 48), ramp(64, 48), ramp(64, 48))
    src.setRoi(new Line(5, 24, 58, 24))
    val dst = IjRun.plugIn("Lpx_DynProf", src, "mode=kymoStatic").getProcessor
    assertEquals(3, dst.getHeight)
    // One row per slice, each holding the ramp value 4x for x 5..58 along the line, 54 samples.
    for (z <- 0 until 3) assertEquals((5 to 58).map(_ * 4f), (0 until dst.getWidth).map(dst.getf(_, z)))
  }

  @Test def featuresOfEachSlice(): Unit = {
    val a = new ByteProcessor(8, 8); a.setValue(10); a.fill()
    val b = new ByteProcessor(8, 8); b.setValue(30); b.fill()
    IjRun.plugIn("Lpx_Features", imp(a, b), "feature=meanIntensity mode=eachSliceToTable")
    // z is counted from 0, the centre of the 8x8 slices is (4, 4), and the means are the fill
    // values.
    assertEquals(Seq("4:z\t9:x\t10:y\t11:meanIntensity", "0.0\t4.0\t4.0\t10.0", "1.0\t4.0\t4.0\t30.0"),
      table("LpxFeatures_EachSliceToTable"))
  }

  @Test def linesAngleOfAHorizontalLine(): Unit = {
    IjRun.plugIn("Lpx_LinesAngle", imp(lines(255, (10, 20, 50, 20))), "mode=eachSlice")
    assertEquals(Seq("z\ttheta\tnormAvgRad\ttotalPair", "1\t0.0\t1.0\t40.0"), table("LinesAngle_counters"))
  }

  @Test def scatterPlotCountsPoints(): Unit = {
    val ip = new FloatProcessor(3, 2)
    Seq(0, 5, 10).zipWithIndex.foreach { case (v, x) => ip.setf(x, 0, v) }
    Seq(0, 10, 10).zipWithIndex.foreach { case (v, x) => ip.setf(x, 1, v) }
    // The columns of the first row give the x values 0, 5, 10 and those of the second row the y
    // values 0, 10, 10.
    val dst = IjRun.plugIn("Lpx_Measure", imp(ip), "measuremode=img2scatterPlot2d__ numx=10 numy=10 idxforx=0 idxfory=1 bg=0 drawing=num").getProcessor
    // The points (0,0), (5,10) and (10,10) fall in the cells (0,0), (5,9) and (9,9) of a 10x10
    // grid, the top value 10 landing in the last bin.
    assertEquals(Set((0, 0), (5, 9), (9, 9)), nonZero(dst).toSet)
  }

  @Test def glcmRefusesNon8Bit(): Unit = {
    val err = try { IjRun.plugIn("LpxTextureGlcm", imp(new FloatProcessor(8, 8)), "glcmmode=toResultWin"); "" }
              catch { case e: AssertionError => e.getMessage }
    assertTrue(err, err.contains("GRAY8 required"))
  }

  // command-line programs

  private def tmpDir = Files.createTempDirectory("lines").toFile
  private def save(dir: File, name: String, im: ImagePlus) = {
    val f = new File(dir, name).getPath
    IJ.saveAsTiff(im, f)
    f
  }
  /**
   * Slice i is filled with 10 x (i + 1) and takes the i-th string as its label, so the labels
   * become the class column or score.
   */
  private def labelled(labels: String*) = {
    val ist = new ImageStack(8, 8)
    labels.zipWithIndex.foreach { case (l, i) =>
      val ip = new ByteProcessor(8, 8); ip.setValue(10 * (i + 1)); ip.fill()
      ist.addSlice(l, ip)
    }
    new ImagePlus("lab", ist)
  }

  @Test def stackImagesToArffLabelsEachSlice(): Unit = {
    val dir = tmpDir
    val src = save(dir, "lab.tif", labelled("a", "b", "a"))
    val dst = new File(dir, "out.arff").getPath
    lpx.ijp.plg.features.StackImagesToArffCmd.main(Array("false", dst, src, "feature", "meanIntensity"))
    // Labels a, b, a become the nominal class {a,b}, each row holding its slice mean 10, 20 or 30.
    assertEquals(Seq("@RELATION stk2arff_meanIntensity_lab", "@ATTRIBUTE meanIntensity_lab NUMERIC", "@ATTRIBUTE class {a,b}",
      "@DATA", "10.0,a", "20.0,b", "30.0,a"), lpx.ijp.lib.UtilFile.file2lines(dst).toSeq.filter(_.nonEmpty))
  }

  @Test def stkToArffScoresForRegression(): Unit = {
    val arff = new lpx.ijp.plg.features.StkToArff(lpx.ijp.plg.features.MeanIntensity, true)
      .mkArff(labelled("1.5", "-2").getStack, "s")
    assertTrue(arff.isRegression)
    // The numeric labels are kept as the last value of each row, after the mean.
    assertEquals(Seq(Seq(10f, 1.5f), Seq(20f, -2f)), arff.valLines.map(_.toSeq).toSeq)
  }

  @Test def featureSetPrintsNamesAndValues(): Unit = {
    val ip = new ByteProcessor(4, 4); ip.setValue(7); ip.fill()
    val f = save(tmpDir, "c.tif", new ImagePlus("c", ip))
    // The program prints the feature names on one line and the values of the 4x4 image of 7s on
    // the next.
    assertEquals("meanIntensity\n7.0", IjRun.stdout(lpx.ijp.plg.features.MeanIntensity.main(Array(f))).trim)
  }

  @Test def joinDimDirJoinsTheSameNames(): Unit = {
    val (a, b) = (tmpDir, tmpDir)
    lpx.ijp.lib.UtilFile.string2file("#XYN,h\n0,0,0,0,0,4,4,x.tif,1.0,2.0\n", new File(a, "x.ftcsv").getPath)
    lpx.ijp.lib.UtilFile.string2file("#XYN,h\n0,0,0,0,0,4,4,x.tif,3.0\n", new File(b, "x.ftcsv").getPath)
    val dst = new File(tmpDir, "j").getPath
    lpx.ijp.plg.features.JoinDimDirCmd.main(Array(a.getPath, b.getPath, dst))
    // The file of the same name in both directories becomes one, its values 1.0, 2.0 followed by
    // 3.0 and the header kept once.
    assertEquals(Seq("#XYN,h", "0,0,0,0,0,4,4,x.tif,1.0,2.0,3.0"), lpx.ijp.lib.UtilFile.file2lines(new File(dst, "x.ftcsv").getPath).toSeq)
  }

  // feature sets

  @Test def everyFeatureSetNamesItsValues(): Unit = {
    import lpx.ijp.plg.features.{Common, Result}
    // No two feature sets share a name.
    assertEquals(Common.featureSetsNames.length, Common.featureSetsNames.distinct.length)
    val gray = ramp(32, 32)
    val rgb = gray.convertToRGB
    for (ft <- Common.featureSets) {
      val name = ft.featureSetName
      // Sets whose names start with rgb or lab get the colour version of the ramp; all others get
      // the gray one.
      val res = ft.extract(if (name.startsWith("rgb") || name.startsWith("lab")) rgb else gray, res = new Result)
      assertTrue(name, res.size > 2)
      // There must be exactly one name for each value.
      assertEquals(name, res.names.size, res.size)
    }
  }

  @Test def toShortWithoutScalingKeepsValuesOver255(): Unit = {
    val ip = new FloatProcessor(3, 1, Array(300.4f, -3f, 70000f))
    val dst = lpx.ijp.plg.filter2d.ToShortType.NoScale.procSli(ip)
    // Values are rounded and clamped into 0..65535 instead of being rescaled: 300.4 gives 300, -3
    // gives 0 and 70000 gives 65535.
    assertEquals((16, Seq(300, 0, 65535)), (dst.getBitDepth, (0 until 3).map(dst.get(_, 0))))
  }

  @Test def glcmCorrelationOfEqualPairsIsOne(): Unit = {
    // each pixel equals the one below it, so the pairs are perfectly correlated
    assertEquals(1.0, lpx.ijp.plg.texture_glcm.Glcm.procSli(ramp(16, 8), 0, 1).correlation, 1e-9)
  }
}
