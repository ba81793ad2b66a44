/*
 * These tests cover thresholds, edge detectors, noise, peaks, distance transforms and a few
 * command-line programs. Most run through IjRun.plugIn with macro option strings on small
 * synthetic images from step, which makes a seeded two-level image. Others call the threshold
 * Common object or a filter class directly. Expected values are traced by hand from those inputs,
 * so changing step's levels, sizes or seed changes the numbers.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus, ImageStack}
import ij.process.{ByteProcessor, FloatProcessor, ImageProcessor}
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.plg.threshold._

class Filter2dBaseTest {
  /** w x h, the columns from x0 on at level hi, the others at lo, plus seeded noise of sd */
  private def step(w: Int, h: Int, x0: Int, lo: Int, hi: Int, sd: Double = 0, seed: Long = 1): ByteProcessor = {
    // A fixed seed makes the noise repeat on every run, so exact pixel counts can be asserted.
    val rnd = new java.util.Random(seed)
    val ip = new ByteProcessor(w, h)
    for (y <- 0 until h; x <- 0 until w)
      // The level plus Gaussian noise is rounded, then clamped into the 8-bit range 0..255.
      ip.set(x, y, math.min(255, math.max(0, ((if (x < x0) lo else hi) + rnd.nextGaussian * sd).round.toInt)))
    ip
  }
  import IjRun.imp
  /**
   * Returns every pixel as a float in row order, read by linear index.
   */
  private def values(ip: ImageProcessor) = (0 until ip.getPixelCount).map(ip.getf)

  // plug-in entries

  @Test def thresholdSplitsAStep(): Unit = {
    // The 40 x 20 image steps at x = 25 from 60 to 190, with noise of sd 10.
    val ip = IjRun.plugIn("LpxThreshold", imp(step(40, 20, 25, 60, 190, 10)), "thrmethod=otsu").getProcessor
    assertEquals((0, 255), (ip.get(5, 5), ip.get(30, 5)))
    // 15 bright columns x 20 rows x 255 means every pixel is split exactly at the step despite the
    // noise.
    assertEquals(15 * 20 * 255.0, values(ip).map(_.toDouble).sum, 0)
  }

  @Test def multiThresholdLabelsThreeLevels(): Unit = {
    val ip = new ByteProcessor(30, 10)
    // Columns 0..9 are 20, columns 10..19 are 120 and columns 20..29 are 220.
    for (y <- 0 until 10; x <- 0 until 30) ip.set(x, y, Seq(20, 120, 220)(x / 10))
    val dst = IjRun.plugIn("LpxMultiThreshold", imp(ip), "mtmode=calcAndThr numthr=2").getProcessor
    // Two thresholds label the three bands 0, 1 and 2.
    assertEquals(Seq(0, 1, 2), Seq(5, 15, 25).map(dst.get(_, 5)))
  }

  @Test def bandPassKeepsASpot(): Unit = {
    val ip = new ByteProcessor(31, 31)
    ip.set(15, 15, 255)
    val dst = IjRun.plugIn("LpxBandPass", imp(ip), "bpmode=gaussian low=1 hi=2 postproc=none").getProcessor
    assertTrue(dst.getf(15, 15) > 10)
    assertEquals(0f, dst.getf(0, 0), 1e-3f)
  }

  @Test def sobelEdgeIsOnTheStep(): Unit = {
    val dst = IjRun.plugIn("LpxEdge", imp(step(20, 10, 10, 0, 100)), "edgemode2=sobel").getProcessor
    // At x = 10, the column to the left is 0 and the column to the right is 100. The horizontal
    // Sobel kernel then gives (1 + 2 + 1) x 100 = 400, and the vertical part is 0.
    assertEquals(400f, dst.getf(10, 5), 1e-3f)
    // At x = 3 the neighbourhood is flat, so the response is 0.
    assertEquals(0f, dst.getf(3, 5), 1e-3f)
  }

  @Test def zeroCrossOxLeavesDiagonalOnlyCrossingsToConn8(): Unit = {
    // at (1, 1): a crossing with the upper-left neighbour alone, and one with the left and upper ones alone
    val (diag, direct) = (new FloatProcessor(2, 2, Array(1f, -1f, -1f, -1f)), new FloatProcessor(2, 2, Array(-1f, 1f, 1f, -1f)))
    // The order is (no conn8, diag), (no conn8, direct), (conn8, diag), (conn8, direct). Only the
    // diagonal-only crossing without conn8 gives 0.
    assertEquals(Seq(0, 255, 255, 255),
      for (conn8 <- Seq(false, true); ip <- Seq(diag, direct)) yield lpx.ijp.plg.edge.ZeroCross.procSli_ox(ip, conn8).get(1, 1))
  }

  @Test def saltSetsTheGivenNumberOfPixels(): Unit = {
    // 30 pixels of the zero image are expected at hi = 255, with lo = 0 leaving the rest
    // unchanged.
    val dst = IjRun.plugIn("LpxNoise", imp(new ByteProcessor(20, 20)), "noisemode=salt num(-10=>10%)=30 hi=255 lo=0").getProcessor
    assertEquals(30, values(dst).count(_ == 255))
  }

  /** The peaks that Lpx_Peak draws for two blurred spots at (10, 10) and (30, 20). */
  private def peaksDrawnForTwoSpots(postprocess: String) = {
    val ip = new FloatProcessor(40, 30)
    ip.setf(10, 10, 100)
    ip.setf(30, 20, 50)
    // The blur with sd 2 turns each single pixel into a smooth peak, with the weaker spot at half
    // height.
    ip.blurGaussian(2)
    val dst = IjRun.plugIn("Lpx_Peak", imp(ip), s"postprocess=$postprocess draw=int255 postdrawmax=-1").getProcessor
    // The pixels drawn at 255 are collected in row-scan order, so the expected order is (10, 10)
    // before (30, 20).
    for (y <- 0 until 30; x <- 0 until 40 if dst.get(x, y) == 255) yield (x, y)
  }

  @Test def peaksOfTwoSpots(): Unit =
    assertEquals(Seq((10, 10), (30, 20)), peaksDrawnForTwoSpots("simple"))

  @Test def edtOfASquare(): Unit = {
    val ip = new ByteProcessor(21, 21)
    // The 11 x 11 square covers x, y = 5..15.
    ip.setRoi(5, 5, 11, 11)
    ip.setValue(255)
    ip.fill()
    ip.resetRoi()
    val dst = IjRun.plugIn("LpxDistTrfm", imp(ip), "dtmode=edt").getProcessor
    // The centre (10, 10) is 6 from the nearest background pixel (4, 10), the edge pixel (5, 10)
    // is 1 from it, and background pixels are 0.
    assertEquals((6f, 1f, 0f), (dst.getf(10, 10), dst.getf(5, 10), dst.getf(4, 10)))
  }

  @Test def ssed8IsTheSquareOfEdt(): Unit = {
    val src = imp(step(16, 16, 4, 0, 255))
    val edt = values(IjRun.plugIn("LpxDistTrfm", src, "dtmode=edt").getProcessor)
    // The squared EDT must match ssed8 pixel for pixel on the step image.
    assertEquals(edt.map(v => v * v), values(IjRun.plugIn("LpxDistTrfm", src, "dtmode=ssed8").getProcessor))
  }

  /**
   * The timeout keeps a hang from stalling the run; the zero sd is expected to come back as an
   * AssertionError carrying the gauSd message.
   */
  @Test(timeout = 20000) def cannyRefusesAZeroSd(): Unit = {
    val err = try { IjRun.plugIn("LpxEdge", imp(step(20, 10, 10, 0, 100)), "edgemode2=canny gausd=0"); "" }
              catch { case e: AssertionError => e.getMessage }
    assertTrue(err, err.contains("gauSd too small"))
  }

  @Test def binPixCountsOnes(): Unit = {
    val ip = new ByteProcessor(5, 5)
    ip.set(2, 2, 255)
    ip.set(3, 2, 255)
    val dst = IjRun.plugIn("LpxBinPixSpec", imp(ip), "binpixmode=count count=num1 outis0").getProcessor
    // With (2, 2) and (3, 2) set, each x on row 2 gets the number of set pixels within one column
    // of it: 1, 2, 2, 1 for x = 1..4, and 0 at x = 0.
    assertEquals(Seq(1, 2, 2, 1, 0), Seq(1, 2, 3, 4, 0).map(dst.get(_, 2)))
  }

  // command-line programs

  @Test def gaussianCmdPrints(): Unit = {
    val out = IjRun.stdout(lpx.ijp.plg.noise.GaussianCmd.main(Array("3", "10", "0", "5")))
    // Splitting on any run of whitespace treats line breaks and spaces between the values alike.
    assertEquals(Seq("10.0", "10.0", "10.0"), out.trim.split("\\s+").toSeq)
  }

  @Test def thinLineKeepsTheRidge(): Unit = {
    val dir = Files.createTempDirectory("thinLine").toFile
    val ip = new ByteProcessor(9, 7)
    // A vertical ridge runs 100, 200, 100 across columns 3..5.
    for (y <- 0 until 7) { ip.set(3, y, 100); ip.set(4, y, 200); ip.set(5, y, 100) }
    val src = new File(dir, "a.tif").getPath
    IJ.saveAsTiff(new ImagePlus("a", ip), src)
    // The first argument is the output folder, and the result is expected there under the source's
    // file name.
    lpx.ijp.plg.filter2d.ThinLine.main(Array(new File(dir, "out").getPath, src))
    val dst = IJ.openImage(new File(dir, "out/a.tif").getPath).getProcessor
    // Only the crest column keeps its 200; its two flanks become 0.
    assertEquals(Seq(0f, 200f, 0f), Seq(3, 4, 5).map(dst.getf(_, 3)))
  }

  // thresholds

  @Test def everyMethodSplitsTwoLevels(): Unit = {
    // Two halves at 60 and 190 with noise of sd 12 give a clearly two-peak histogram.
    val ip = step(64, 32, 32, 60, 190, 12)
    // the triangle methods suit a one-peak histogram
    for (sym <- Common.calcThrSymbols if !Seq('triangleLeft, 'triangleRight).contains(sym)) {
      // The first threshold of each method must fall strictly between the two levels.
      val t = Common.calcThr(sym, ip).get(0)
      assertTrue(s"$sym: $t", t > 60 && t < 190)
    }
    // ImageJ's level is the last background one
    assertEquals(Common.calcThr('otsu, ip).get(0), Common.calcThr('ijOtsu, ip).get(0))
  }

  @Test def oneThresholdASliceUnlessGlobal(): Unit = {
    // The two slices step from 0 to 100 and from 100 to 200.
    val ist = imp(step(20, 10, 10, 0, 100), step(20, 10, 10, 100, 200)).getStack
    val each = new Otsu(stkGlobal = false).getThr(ist)
    // Per slice, each threshold sits just above that slice's lower level: 1 and 101.
    assertEquals((1, 101), (each.get(0), each.get(1)))
    val global = new Otsu().getThr(ist)
    // The default stack-wide mode gives both slices one level.
    assertEquals(global.get(0), global.get(1))
  }

  @Test def maskLimitsTheCountedPixels(): Unit = {
    // The mask is 255 on columns 0..9 and 0 elsewhere.
    val ipMask = step(20, 10, 10, 255, 0)
    // Unmasked, the mean is (10 x 0 + 10 x 100) / 20 = 50; masked, only the zero half counts, so
    // the mean is 0.
    assertEquals(50, new Mean().getThr(step(20, 10, 10, 0, 100)).get(0))
    assertEquals(0, new Mean(Some(ipMask)).getThr(step(20, 10, 10, 0, 100)).get(0))
  }

  @Test def ptileLeavesTheFractionBelow(): Unit = {
    val ip = new ByteProcessor(10, 1)
    for (x <- 0 until 10) ip.set(x, 0, x)
    // For values 0..9, the fraction 0.5 gives 5, 0 gives 0, and 1 gives 10, which is one past the
    // largest value.
    assertEquals((5, 0, 10), (new Ptile(0.5).getThr(ip).get(0), new Ptile(0).getThr(ip).get(0), new Ptile(1).getThr(ip).get(0)))
  }

  @Test(expected = classOf[IllegalArgumentException])
  def thresholdingNeeds8Bit(): Unit = Common.getThresholded('otsu, new FloatProcessor(4, 4))

  /**
   * A symbol that no method case matches ends in a MatchError rather than a default.
   */
  @Test(expected = classOf[MatchError])
  def unknownMethodIsRefused(): Unit = Common.calcThr('nope, new ByteProcessor(4, 4))

  @Test def hysteresisThrFollowsEveryWeakBranch(): Unit = {
    // The row is 0, 20, 60, 20, 0, with the low threshold at 10 and the high threshold at 50.
    val ip = new ByteProcessor(5, 1, Array[Byte](0, 20, 60, 20, 0))
    val dst = IjRun.plugIn("LpxEdge", imp(ip), "edgemode2=hysteresisThr lowthr=10 hithr=50").getProcessor
    // 60 is the only strong pixel. Both 20s pass the low threshold and touch it, so both are kept,
    // and the zeros stay 0.
    assertEquals(Seq(0, 255, 255, 255, 0), (0 until 5).map(dst.get(_, 0)))
  }

  @Test(timeout = 20000) def isefBilevelRunsOnASmallImage(): Unit = {
    // The timeout bounds the run on an image only 5 x 5.
    val dst = IjRun.plugIn("LpxEdge", imp(step(5, 5, 2, 0, 100)), "edgemode2=isef isefbi").getProcessor
    assertEquals((5, 5), (dst.getWidth, dst.getHeight))
  }

  @Test def cannyGradientIsSmoothedAcrossItsAxis(): Unit = {
    val ip = new ByteProcessor(21, 21)
    ip.set(10, 10, 100)
    val dst = IjRun.plugIn("LpxEdge", imp(ip), "edgemode2=canny gausd=1").getProcessor
    // (12, 11) lies off the spot's row and column, so only the cross-axis smoothing reaches it.
    assertTrue(dst.getf(12, 11) > 1)
  }

  @Test def poissonPhotonsLandOnTheOnlyBrightPixel(): Unit = {
    val ip = new FloatProcessor(4, 1)
    ip.setf(0, 5)
    val dst = new lpx.ijp.plg.noise.Poisson(100, false).procSli(ip)
    // With a single non-zero pixel, all 100 photons are expected on it and none elsewhere.
    assertEquals(Seq(100f, 0f, 0f, 0f), values(dst))
  }

  @Test def peaksFusedByMorphologyStayInPlace(): Unit =
    // The spots are 20 apart in x, well beyond mindist = 5, so fusing must leave both peaks where
    // they were.
    assertEquals(Seq((10, 10), (30, 20)), peaksDrawnForTwoSpots("fuseByMorphology mindist=5"))

  @Test def twoPeaksSplitsALargeTwoLevelImage(): Unit = {
    // 40000 pixels at 250, 240 levels from the first peak: the moment passes Int.MaxValue
    val t = new TwoPeaks().getThr(step(400, 200, 200, 10, 250)).get(0)
    assertTrue(t.toString, t > 10 && t < 250)
  }
}
