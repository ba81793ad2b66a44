/*
 * These tests cover the Lpx_Filter2d hub and a few filters it leads to, run through IjRun.plugIn
 * on 64 x 48 line drawings or small synthetic images. The @Before hook calls
 * RegistrationTest.clearImagesAndRois before every test, so images or ROIs from one test do not
 * carry into the next.
 */
package lpx.ijp

import ij.{ImagePlus, ImageStack}
import ij.process.{ByteProcessor, FloatProcessor, ImageProcessor, ShortProcessor}
import org.junit.Assert._
import org.junit.{Before, Test}

class Filter2dHubTest {
  @Before def clear(): Unit = RegistrationTest.clearImagesAndRois()

  import IjRun.imp
  /**
   * Draws each (x0, y0, x1, y1) line at 200 on a 64 x 48 image of 0.
   */
  private def lines(ls: (Int, Int, Int, Int)*): ByteProcessor = {
    val ip = new ByteProcessor(64, 48)
    ip.setValue(200)
    ls.foreach { case (x0, y0, x1, y1) => ip.drawLine(x0, y0, x1, y1) }
    ip
  }
  /**
   * Lists the coordinates of the non-zero pixels in row-scan order.
   */
  private def nonZero(ip: ImageProcessor) =
    for (y <- 0 until ip.getHeight; x <- 0 until ip.getWidth if ip.getf(x, y) != 0) yield (x, y)

  @Test def everyChoiceReachesItsFilter(): Unit = {
    // all but fitCircle__ (a file dialog), snake__ (a ROI), monotonic__ (point selections) and horizTrace__ (no plug-in)
    val syms = ("denoiseFilters__ filtersForBilevel__ thresholdOps__ bandPassOps__ lineFilters__ edgeDetectors__ " +
      "cornerDetectors__ multiLevelThreshold__ texture__ morpho__ convergenceFilters__ dxdy2dirVectMag__ " +
      "bgFlat__ bgSubtIj__ laplOps__ distTrfmOps__ pyramid__ susan__ noiseAdders__ nonMaxSuppress " +
      "twoPowered__ dither__ polar__ toByteNoScale toByteSliScale toByteStkScale toByteWith__ " +
      "toShortNoScale toShortSliScale toShortStkScale toShortWith__ to12BitNoScale to12BitSliScale " +
      "to12BitStkScale to12BitWith__ toStkByThrFromByte__ extrapolateInt__ evacColor__ evacInt__ " +
      "autoCrop__ backProj__ rotFilters__ surfLike__ waterShedSeg dynPrgSeg__ supervisedSeg__ " +
      "shortestPath__ separability__ shiftDif__ integ__ hough__ angleHisto__ scaleXy__ inpainting__ gvf__ " +
      "vfc__ vectFld__ fftPower fftReIm fftAmpPhase ifftReIm_ ifftAmpPhase_ fftAmpPhase2ReIm__ " +
      "fftReIm2AmpPhase__ selfCorr crossCorr__ swapQuadrants rotate__ ").trim.split(" ")
    // Each choice gets a fresh 32 x 32 pattern, (7x + 3y) mod 256, as a two-slice stack.
    for (s <- syms) {
      val ip = new ByteProcessor(32, 32)
      for (y <- 0 until 32; x <- 0 until 32) ip.set(x, y, (x * 7 + y * 3) % 256)
      // evacColor__ gets RGB slices; every other choice gets the byte pattern and a copy of it.
      val src = if (s == "evacColor__") imp(ip.convertToRGB, ip.convertToRGB) else imp(ip, ip.duplicate)
      // The failure message is prefixed with the choice name, so the failing filter is named.
      val dst = try IjRun.plugIn("Lpx_Filter2d", src, "filter=" + s) catch { case e: AssertionError => throw new AssertionError(s + ": " + e.getMessage) }
      // The result must exist and be a different image from the input.
      assertTrue(s, dst != null && dst != src)
    }
  }

  @Test def lineFiltersReachLineExtract(): Unit = {
    // One line runs from (5, 24) to (58, 30), and another runs down column 30 from row 5 to row
    // 40.
    val ip = lines((5, 24, 58, 30), (30, 5, 30, 40))
    ip.blurGaussian(1)
    val dst = IjRun.plugIn("Lpx_Filter2d", imp(ip), "filter=lineFilters__ linemode=lineExtract__ thrmethod=otsu shavelength=5").getProcessor
    // Row 15 crosses only the vertical line, so x = 30 must be the only set pixel.
    assertEquals(Seq(30), (0 until 64).filter(dst.get(_, 15) != 0))
  }

  @Test def bilevelInvert(): Unit = {
    val dst = IjRun.plugIn("Lpx_Filter2d", imp(lines((10, 20, 50, 20))), "filter=filtersForBilevel__ bilevelmode=invert").getProcessor
    // On the line, 200 becomes 55, and the background 0 becomes 255, so each value v maps to 255 -
    // v.
    assertEquals((55, 255), (dst.get(30, 20), dst.get(30, 21)))
  }

  @Test def toShortKeepsTheValues(): Unit = {
    val dst = IjRun.plugIn("Lpx_Filter2d", imp(new FloatProcessor(2, 1, Array(300f, 7f))), "filter=toShortNoScale").getProcessor
    // 300 needs more than 8 bits, so this checks both the 16-bit depth and that no scaling
    // happens.
    assertEquals((16, 300, 7), (dst.getBitDepth, dst.get(0, 0), dst.get(1, 0)))
  }

  @Test def rotatedWatershedsKeepALongLine(): Unit = {
    val ip = lines((5, 24, 58, 24))
    ip.blurGaussian(1.5)
    val dst = IjRun.plugIn("LpxLineByRotWs", imp(ip), "numangles=8 minlen=10").getProcessor
    // the line is found at most angles; the image is the mean of the angles' 0/255 results
    assertEquals(Seq(0f, 31.875f, 191.25f, 31.875f, 0f), (22 to 26).map(dst.getf(30, _)))
  }

  @Test def geomMeanOfA16BitFlatImageIsItsLevel(): Unit = {
    val ip = new ShortProcessor(9, 9)
    ip.setValue(10000); ip.fill()
    val dst = IjRun.plugIn("Lpx_Filter2d", imp(ip), "filter=denoiseFilters__ denoisemode=geomMean size=9").getProcessor
    // A flat 16-bit level of 10000 must come back within 1 of itself.
    assertEquals(10000f, dst.getf(4, 4), 1f)
  }

  @Test def robertsReachesTheLastRowsAndColumns(): Unit = {
    // Each row reads 0, 10, 20, 30, so values change only with x.
    val ip = new FloatProcessor(4, 4, Array.tabulate(16)(i => 10f * (i % 4)))
    val dst = IjRun.plugIn("Lpx_Filter2d", imp(ip), "filter=edgeDetectors__ edgemode=roberts").getProcessor
    // At (2, 2), both diagonal differences with (3, 3) and across (3, 2)-(2, 3) are 10 in size,
    // which gives hypot(10, 10).
    assertEquals(math.hypot(10, 10).toFloat, dst.getf(2, 2), 1e-3f)
  }

  @Test(timeout = 20000) def inpaintingNearRecEndsOnAnAllNaNImage(): Unit = {
    val ip = new FloatProcessor(4, 4, Array.fill(16)(Float.NaN))
    // The timeout bounds a fill that has no valid pixel to start from; the NaNs are expected to
    // stay.
    val dst = new lpx.ijp.plg.filter2d.InpaintingNearRec(None)(ip)
    assertTrue(dst.getf(1, 1).isNaN)
  }

  @Test def lineAngle3x3KeepsGoingPastANaN(): Unit = {
    val ip = new FloatProcessor(7, 7)
    ip.setf(3, 3, Float.NaN)
    val dst = IjRun.plugIn("Lpx_Filter2d", imp(ip), "filter=lineFilters__ linemode=lineAngle3x3").getProcessor
    // The NaN stays at its own pixel, and pixels far from it, such as (0, 0), are still computed.
    assertTrue(dst.getf(3, 3).isNaN)
    assertFalse(dst.getf(0, 0).isNaN)
  }

  @Test def thinByLineAngle3x3DropsANonMaximumAcrossItsLine(): Unit = {
    val ip = new FloatProcessor(7, 7)
    // Rows 3 and 4 run across the whole image at 100 and 101.
    for (x <- 0 until 7) { ip.setf(x, 3, 100); ip.setf(x, 4, 101) }
    val dst = IjRun.plugIn("Lpx_Filter2d", imp(ip), "filter=lineFilters__ linemode=thinLineByAngle3x3").getProcessor
    // Both rows lie along a horizontal line; only the brighter one is a maximum across it.
    assertEquals((0f, 101f), (dst.getf(3, 3), dst.getf(3, 4)))
  }
}
