/*
 * Runs the stack-filter, filter1d, filter3d and tracking plug-ins, as well as stack command-line
 * programs and several filter classes called directly, on small float stacks whose pixels come
 * from a formula, then compares exact values. stk builds those stacks, listed puts an image in the
 * batch-mode list so a plug-in can find it by title, and rows reads the numeric rows of a result
 * window. JUnit creates a new instance for each test, so each test writes into its own temporary
 * directory.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus, ImageStack, WindowManager}
import ij.`macro`.Interpreter
import ij.gui.{PolygonRoi, Roi}
import ij.process.{ByteProcessor, FloatPolygon, FloatProcessor}
import ij.text.TextWindow
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.lib.SqZ
import lpx.ijp.plg.filter1d.AxisSwapper
import lpx.ijp.plg.filter3d.{NeiBase, Nei18, Nei26, Nei2d8, NeiByRadius}
import lpx.ijp.plg.stk_filter._
import lpx.ijp.plg.track_sq_roi.TrackSqRoi

class StackFilterTest {
  /**
   * Each instance gets its own directory, and every file path below is resolved inside it.
   */
  private val dir = Files.createTempDirectory("stk").toFile
  private def path(name: String) = new File(dir, name).getPath
  /** float stack of d slices w x h, pixel (x, y) of slice z being f(x, y, z) */
  private def stk(w: Int, h: Int, d: Int, title: String = "src")(f: (Int, Int, Int) => Float): ImagePlus = {
    val ist = new ImageStack(w, h)
    // Index i gives x = i % w and y = i / w. Slices are labelled "s0", "s1" and so on, and z
    // passed to f starts at 0.
    for (z <- 0 until d) ist.addSlice("s" + z, new FloatProcessor(w, h, Array.tabulate(w * h)(i => f(i % w, i / w, z))))
    new ImagePlus(title, ist)
  }
  /** imp in the window list, as a shown image */
  private def listed(imp: ImagePlus) = { Interpreter.batchMode = true; Interpreter.addBatchModeImage(imp) }
  /**
   * Returns the written path so it can be passed straight to a program as an argument.
   */
  private def save(imp: ImagePlus, name: String) = { IJ.saveAsTiff(imp, path(name)); path(name) }
  /** the numbers of the rows of a result window */
  private def rows(title: String) = WindowManager.getWindow(title).asInstanceOf[TextWindow].getTextPanel.getText
    .linesIterator.map(_.split("\t")).filter(_(0).matches("[-0-9.E]+")).toSeq

  // plug-in entries

  @Test def filter1dProjectsTheMaxAlongX(): Unit = {
    // Row 0 holds 0 to 4 with a maximum of 4, and row 1 holds 7 - x with a maximum of 7. Each row
    // shrinks to one pixel.
    val dst = IjRun.plugIn("Lpx_Filter1d", stk(5, 2, 1)((x, y, _) => if (y == 0) x else 7 - x), "filter=prjMax axis=x").getProcessor
    assertEquals((1, 2), (dst.getWidth, dst.getHeight))
    assertEquals((4f, 7f), (dst.getf(0, 0), dst.getf(0, 1)))
  }

  @Test def filter3dMaxReachesTheFaceNeighboursOnly(): Unit = {
    val src = stk(3, 3, 3)((x, y, z) => if (x == 1 && y == 1 && z == 1) 100 else 0)
    val ist = IjRun.plugIn("LpxFilter3d", src, "filter=maxNei neighbor=nei6").getStack
    // The spike sits at the middle of slice 2. On slice 1, (1, 1) is directly above it while (0,
    // 1) is only diagonal.
    assertEquals((100f, 0f), (ist.getProcessor(1).getf(1, 1), ist.getProcessor(1).getf(0, 1)))
    // On slice 2, (0, 1) shares a face with the spike, while (0, 0) touches it only at a corner.
    assertEquals((100f, 0f), (ist.getProcessor(2).getf(0, 1), ist.getProcessor(2).getf(0, 0)))
  }

  @Test def convolvShiftsByAnOffCentrePsf(): Unit = {
    // The PSF's single 1 sits one pixel right of its centre.
    listed(stk(3, 3, 1, "psfShift")((x, y, _) => if (x == 2 && y == 1) 1 else 0))
    val tgt = stk(9, 9, 1)((x, y, _) => if (x == 4 && y == 4) 10 else 0)
    val dst = IjRun.plugIn("Lpx_Convolv", tgt, "dimmode=dim2x2 psf=psfShift calcmode=spatial").getProcessor
    // The point at (4, 4) is carried one pixel right.
    assertEquals((10f, 0f), (dst.getf(5, 4), dst.getf(4, 4)))
  }

  @Test def deform2dTakesThePixelsTheIndexImageNames(): Unit = {
    // The index image lists the pixels in reverse order, from 11 down to 0.
    listed(stk(4, 3, 1, "idxRev")((x, y, _) => 11 - (4 * y + x)))
    val src = stk(4, 3, 1)((x, y, _) => 10 * y + x)
    val dst = IjRun.plugIn("LpxDeform2d", src, "deform2d_mode=fwdDeform idximg=idxRev").getProcessor
    // (0, 0) takes source index 11, which is (3, 2) with a value of 23. (3, 2) takes index 0,
    // which holds 0.
    assertEquals((23f, 0f), (dst.getf(0, 0), dst.getf(3, 2)))
  }

  @Test def dispRangeToByteScalesOverTheStack(): Unit = {
    val dst = IjRun.plugIn("Lpx_DispRange", stk(4, 1, 2)((x, _, z) => 100 * z + x), "mode=toByte")
    assertEquals(8, dst.getBitDepth)
    // The range is taken over the whole stack, 0 to 103, so 0 maps to 0 and 103 maps to 255.
    assertEquals((0, 255), (dst.getStack.getProcessor(1).get(0), dst.getStack.getProcessor(2).get(3)))
  }

  @Test def dotsFeatureCountsTheNearDot(): Unit = {
    // The two dots are 3 pixels apart, which falls within the first bin of width 5.
    val src = stk(30, 30, 1)((x, y, _) => if (y == 10 && (x == 10 || x == 13)) 255 else 0)
    IjRun.plugIn("LpxDotsFeature", src, "center=dots binwidthradius=5")
    val r = rows("DotsFeature_RadiusAnalyzer")
    // The count is read from the fourth column of the rows for bins 0 and 1.
    assertEquals(Seq(2.0, 0.0), Seq("0", "1").map(i => r.find(_(0) == i).get(3).toDouble))
  }

  @Test def freehandCurvOfACircleIsOneOverItsRadius(): Unit = {
    val imp = stk(64, 64, 1)((_, _, _) => 0)
    // 60 angles from 0 up to just below pi give a half circle of radius 20.
    val as = (0 until 60).map(_ * math.Pi / 60)
    imp.setRoi(new PolygonRoi(new FloatPolygon(as.map(a => (32 + 20 * math.cos(a)).toFloat).toArray,
      as.map(a => (32 + 20 * math.sin(a)).toFloat).toArray), Roi.FREELINE))
    IjRun.plugIn("LpxFreehandCurv", imp, "distance=5 writetoresulttable")
    val curvs = rows("FreehandCurv").map(_(0).toDouble.abs)
    // The middle point is far from both ends. The sign depends on the direction of travel, so the
    // absolute value is compared with 1/20.
    assertEquals(0.05, curvs(curvs.size / 2), 0.005)
  }

  @Test def sliInterpBlendsLinearly(): Unit = {
    // The slices hold 0 and 10. One slice added between them gives 3 slices, with 5 in the middle.
    val ist = IjRun.plugIn("LpxSliInterp", stk(2, 2, 2)((_, _, z) => 10 * z), "pre=nop numtoadd=1 post=nop").getStack
    assertEquals(3, ist.getSize)
    assertEquals(5f, ist.getProcessor(2).getf(0), 0)
  }

  // command-line programs

  @Test def getSingleSliceWritesTheSlice(): Unit = {
    GetSingleSliceFromStack.main(Array(save(stk(3, 2, 3)((x, _, z) => 10 * z + x), "s3.tif"), "1", path("one.tif")))
    // 11 is 10 * 1 + 1, so the slice written is the one with z 1, the second.
    assertEquals(11f, IJ.openImage(path("one.tif")).getProcessor.getf(1, 0), 0)
  }

  @Test def getSingleSliceBatchSkipsThinStacks(): Unit = {
    val thick = save(stk(3, 2, 3)((x, _, z) => 10 * z + x), "thick.tif")
    val thin = save(stk(3, 2, 1)((_, _, _) => 0), "thin.tif")
    // The two-slice index only fits the thick stack. The thin one is reported and no file is
    // written for it.
    val out = IjRun.stdout(GetSingleSliceFromStackBatch.main(Array("2", path("out"), thick, thin)))
    assertTrue(out, out.contains("Too thin: '" + thin))
    // 22 is pixel (2, 0) of the slice with z 2.
    assertEquals(22f, IJ.openImage(path("out/thick.tif")).getProcessor.getf(2, 0), 0)
    assertFalse(new File(path("out/thin.tif")).exists)
  }

  @Test def topAndBottomOnlyKeepsTheEnds(): Unit = {
    TopAndBottomOnly.main(Array(path("tb"), save(stk(2, 2, 4)((_, _, z) => z), "tb.tif")))
    val ist = IJ.openImage(path("tb/tb.tif")).getStack
    // Of z 0 to 3, only the first and the last are kept.
    assertEquals(Seq(0f, 3f), (1 to ist.getSize).map(ist.getProcessor(_).getf(0)))
  }

  @Test def addTextAreaGrowsTheImageBelow(): Unit = {
    Files.write(new File(path("t.txt")).toPath, "ab".getBytes)
    AddTextAreaCmd.main(Array(save(new ImagePlus("t", new ByteProcessor(40, 10)), "t.tif"), path("t2.tif"), "12", path("t.txt"), "255", "0"))
    val ip = IJ.openImage(path("t2.tif")).getProcessor
    // A 40x10 image with 12 rows added below becomes 40x22.
    assertEquals((40, 22), (ip.getWidth, ip.getHeight))
    // Some pixel of the added band must be non-zero, which shows that the text was drawn.
    assertTrue((0 until 40).exists(x => (10 until 22).exists(ip.get(x, _) != 0)))
  }

  // rules

  @Test def neighbourhoodsBySizeAndRadius(): Unit = {
    // The neighbourhood is taken around (5, 5, 5) and turned into a set, so order is ignored.
    def set(n: NeiBase) = n.envelope(5, 5, 5).toSet
    assertEquals(26, set(Nei26).size)
    // A radius of 1.5 reaches the edge diagonals at about 1.414 but not the corners at about
    // 1.732, which gives 18.
    assertEquals(set(Nei18), set(new NeiByRadius(1.5)))
    // A radius of 1.8 also reaches the corners, which gives all 26.
    assertEquals(set(Nei26), set(new NeiByRadius(1.8)))
    // Eight neighbours lie in the centre's own plane.
    assertEquals(8, set(Nei2d8).count(_._3 == 5))
  }

  @Test def toSliByGivenCoorZBlendsOrGivesNaNOutside(): Unit = {
    val ist = stk(2, 1, 3)((_, _, z) => 10 * z).getStack
    // A z of 1.5 falls between the slices holding 10 and 20, while a z of 7 lies beyond the last
    // slice, z 2.
    val coor = new FloatProcessor(2, 1, Array(1.5f, 7f))
    val blend = new ToSliByGivenCoorZ(coor, true, -1).procStkToSli(ist)
    // With the flag set, 1.5 blends to 15 and 7 takes the last slice's 20.
    assertEquals((15f, 20f), (blend.getf(0), blend.getf(1)))
    // With the flag cleared, a z outside the stack gives NaN.
    assertTrue(new ToSliByGivenCoorZ(coor, false, -1).procStkToSli(ist).getf(1).isNaN)
  }

  @Test def maxProjByEnvelopeTakesThePeakLayer(): Unit = {
    val ist = stk(20, 20, 5)((_, _, z) => if (z == 2) 100 else 10).getStack
    // Every pixel peaks at 100 on slice z 2.
    val ip = new MaxProjByEnvelopeByRollingBall('global, false, 5, 'max, false, false).procStkToSli(ist)
    assertEquals(100f, ip.getf(3, 3), 1)
  }

  @Test def trackSqRoiFollowsAMovingBlock(): Unit = {
    // a textured 6x6 block at (5 + 2z, 5 + z) on slice z
    val imp = stk(30, 30, 3)((x, y, z) => {
      // (u, v) is the position inside the block. u grows with x and v with y, so the block's
      // values differ from pixel to pixel.
      val (u, v) = (x - 5 - 2 * z, y - 5 - z)
      if (u >= 0 && u < 6 && v >= 0 && v < 6) 50 + 7 * u + 3 * v * v else 0
    })
    val ist = new TrackSqRoi(SqZ(7, 6, 6, 6, 1)).procStk(imp.getStack)
    val crops = (1 to 3).map(z => ist.getProcessor(z).getPixels.asInstanceOf[Array[Float]].toSeq)
    // Every tracked crop equals the middle one, which means the square followed the block.
    assertEquals(Seq.fill(3)(crops(1)), crops)
    // The crop's first pixel is 50, the block's corner at u = v = 0.
    assertEquals(50f, crops(0)(0), 0)
  }

  @Test(expected = classOf[IllegalArgumentException]) def axisSwapperHasNoZOnASlice(): Unit =
    // A single slice has no z axis, so asking for 'z must throw.
    AxisSwapper.procSli(new FloatProcessor(2, 2), 'z)(identity)

  @Test def stkFilterHubHandsOnToAvg0(): Unit = {
    val src = stk(4, 3, 2)((x, _, z) => 10f * z + x)
    val dst = IjRun.plugIn("Lpx_StkFilter", src, "mode=avg0 subx=1 suby=1 subz=1")
    // each slice's mean (1.5 + 10z) is subtracted
    assertEquals(-1.5f, dst.getStack.getProcessor(2).getf(0, 2), 1e-5f)
    // Slice 1's mean is 1.5, and pixel x 3 gives 3 - 1.5.
    assertEquals(1.5f, dst.getStack.getProcessor(1).getf(3, 0), 1e-5f)
  }

  @Test def stkFilterMed0LeavesAFloatSourceAlone(): Unit = {
    val src = stk(5, 1, 1)((x, _, _) => Seq(5f, 1f, 4f, 2f, 3f)(x))
    val dst = IjRun.plugIn("Lpx_StkFilter", src, "mode=med0 subx=1 suby=1 subz=1")
    // the median 3 is subtracted, each pixel staying at its place
    assertEquals(Seq(5f, 1f, 4f, 2f, 3f), (0 until 5).map(src.getProcessor.getf(_)))
    assertEquals(Seq(2f, -2f, 1f, -1f, 0f), (0 until 5).map(dst.getProcessor.getf(_)))
  }

  @Test def rangeEffectStepsTheArgument(): Unit = {
    val src = stk(6, 2, 1)((x, y, _) => x + 10f * y)
    val dst = IjRun.plugIn("Lpx_RangeEffect", src,
      "effecttype=horizShiftLoop numdsts=3 startarg=1 diffarg=1 opfornext=add wantfloat").getStack
    // The argument starts at 1 and has 1 added for each new slice, and each slice is labelled with
    // its argument.
    assertEquals(Seq("1.0", "2.0", "3.0"), (1 to 3).map(dst.getSliceLabel))
    // slice k is the source shifted right by k, looping round
    for (k <- 1 to 3; x <- 0 until 6) assertEquals(((x - k + 6) % 6).toFloat, dst.getProcessor(k).getf(x, 0), 1e-4f)
  }

  @Test def skewnessAndKurtosisProjectionsHoldForLargeValues(): Unit = {
    // 3000, 3000, 3000, 3010: skewness 2/sqrt(3), excess kurtosis 7/3 - 3
    val ist = stk(2, 2, 4)((_, _, z) => if (z == 3) 3010 else 3000).getStack
    assertEquals(2 / math.sqrt(3), IntPrjSkewness.procStkToSli(ist).getf(0), 1e-3)
    assertEquals(7.0 / 3 - 3, IntPrjKurtosis.procStkToSli(ist).getf(0), 1e-3)
  }

  @Test(expected = classOf[IllegalArgumentException], timeout = 10000)
  def sqZToSqRefusesARoiWhoseSquareExceedsTheShortSide(): Unit =
    // The timeout fails the test if the call runs on instead of throwing.
    SqZ(0, 0, 30, 10, 0).toSq(100, 20)

  @Test def connCountLinksAVoxelOnlyThroughTheLayerAbove(): Unit = {
    // 2 -> 11 -> 19 -> 9 is one 26-connected chain around the centre; 9 meets it only at 19.
    val bools = Array.tabulate(27)(Set(2, 11, 19, 9))
    assertEquals(1, lpx.ijp.plg.filter3d.Common.countConnWoCenterFrom26Ref26Link26(bools))
  }

  @Test def maxProjByEnvelopeIgnoresPeaksOnTheLastSlice(): Unit = {
    // the peak is on slice 2, but on the last slice (4) in a 2x2 patch, which is filled from around
    val ist = stk(20, 20, 5)((x, y, z) => if (x / 2 == 5 && y / 2 == 5) (if (z == 4) 100 else 10) else (if (z == 2) 100 else 10)).getStack
    val ipZ = MaxProjByEnvelopeUtil.findPeakZ(ist, 'global, true)
    // The patch takes the peak z of its surroundings, 2.
    assertEquals(2f, ipZ.getf(10, 10), 1e-3f)
  }
}
