/*
 * Tests for the colour plug-ins, the band-scatter and colour command-line programs, and a few
 * rules of the point and scatter filters. Test images come from rgb, whose pixel values follow a
 * known formula, so expected results are computed from the source pixels. Command-line tests save
 * inputs as TIFF into a temporary directory through save and read printed output through lines,
 * which drops blank lines. Programs that write into the working directory have those files removed
 * in finally blocks.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus, ImageStack}
import ij.gui.Roi
import ij.process.{ColorProcessor, FloatProcessor}
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.plg.{band_scatter => bs, color, filter_pt}

class ColorTest {
  /**
   * JUnit creates a fresh instance for each test, so each test gets its own directory even though
   * several tests reuse names such as c.tif.
   */
  private val dir = Files.createTempDirectory("color").toFile
  private def path(name: String) = new File(dir, name).getPath

  /** RGB image whose pixel i is (7i, 13i, 29i) mod 256, with a rectangular ROI */
  private def rgb(w: Int = 32, h: Int = 24, d: Int = 1): ImagePlus = {
    val ist = new ImageStack(w, h)
    // Slice z shifts the index by 100z, so the slices differ. Each channel is reduced modulo 256
    // before shifting, so it cannot spill into the next channel; for example, i = 3 gives red 21,
    // green 39 and blue 87.
    for (z <- 0 until d) ist.addSlice("", new ColorProcessor(w, h, Array.tabulate(w * h) { j =>
      val i = j + z * 100
      ((7 * i % 256) << 16) + ((13 * i % 256) << 8) + 29 * i % 256
    }))
    val imp = new ImagePlus("rgb", ist)
    imp.setRoi(new Roi(2, 2, 20, 16))
    imp
  }
  /**
   * Returns the path, so a call can be written directly as a program argument.
   */
  private def save(imp: ImagePlus, name: String) = { IJ.saveAsTiff(imp, path(name)); path(name) }
  private def lines(proc: => Unit) = IjRun.stdout(proc).linesIterator.filter(_.nonEmpty).toArray

  // plug-ins

  @Test def colorRgb2grayWeighsTheChannels(): Unit = {
    val src = rgb()
    val dst = IjRun.plugIn("Lpx_Color", src, "mode=RGB2gray weightr=0.5 weightg=0.25 weightb=0.25")
    // Pixel 9 is (63, 117, 5), since 29 * 9 = 261 wraps to 5. The expected gray is 0.5 * 63 + 0.25
    // * 117 + 0.25 * 5 = 62.
    val c = src.getProcessor.get(9)
    val (r, g, b) = ((c >> 16) & 255, (c >> 8) & 255, c & 255)
    assertEquals(r * 0.5 + g * 0.25 + b * 0.25, dst.getProcessor.getf(9), 1e-4)
  }

  /**
   * Red sits at (2,2) and (3,2) on a 0x102030 background. Each red pixel must paint its 3x3
   * neighbourhood, so x 1..4, y 1..3 are red, while (5,2), two columns from the nearest red pixel,
   * keeps the background. The & 0xffffff drops the alpha byte.
   */
  @Test def rgbLimitMaxFilterPaintsWholeSquares(): Unit = {
    val ip = new ColorProcessor(6, 6, Array.fill(36)(0x102030))
    Seq((2, 2), (3, 2)).foreach { case (x, y) => ip.set(x, y, 0xff0000) }
    val dst = IjRun.plugIn("Lpx_Color", new ImagePlus("c", ip), "mode=rgbLimitMaxFilter__ redvalue=255 greenvalue=0 bluevalue=0 redrange=1 greenrange=1 bluerange=1")
    for (y <- 1 to 3; x <- 1 to 4) assertEquals(0xff0000, dst.getProcessor.get(x, y) & 0xffffff)
    assertEquals(0x102030, dst.getProcessor.get(5, 2) & 0xffffff)
  }

  @Test def colorHubHandsOnToBandScatter(): Unit = {
    val src = rgb()
    val dst = IjRun.plugIn("Lpx_Color", src, "mode=bandScatter__ scattermode=scatter bandx=red bandy=blue measureunit=slice mask=*none*")
    assertEquals((256, 256), (dst.getWidth, dst.getHeight))
    val c = src.getProcessor.get(3)
    // the 768 pixels repeat their colours every 256
    assertEquals(3f, dst.getProcessor.getf((c >> 16) & 255, c & 255), 0f)
    // The counts over all cells must add up to all 32 x 24 pixels, so the ROI set by rgb does not
    // limit the scatter here.
    assertEquals(32 * 24, dst.getStatistics.pixelCount * dst.getStatistics.mean, 1e-3)
  }

  /**
   * With bandx=all the output has one slice per band pair, labelled RG, GB and BR for slice 0, in
   * that order.
   */
  @Test def bandScatterAllGivesTheThreePairs(): Unit = {
    val dst = IjRun.plugIn("Lpx_Color", rgb(), "mode=bandScatter__ scattermode=scatter bandx=all bandy=red measureunit=slice mask=*none*")
    assertEquals(Seq("RG-0", "GB-0", "BR-0"), (1 to 3).map(dst.getStack.getSliceLabel))
  }

  /**
   * The three slices are identical noise, so the output must keep three slices and slice 2 must
   * read 1 at the centre.
   */
  @Test def corrMapOfEqualSlicesIsOne(): Unit = {
    val ip = new FloatProcessor(32, 32)
    ip.noise(10)
    val ist = new ImageStack(32, 32)
    for (_ <- 0 until 3) ist.addSlice("", ip.duplicate)
    val dst = IjRun.plugIn("Lpx_CorrMap", new ImagePlus("s", ist), "width=8 step=4 corrmapmode=from0 dividevar")
    assertEquals(3, dst.getStackSize)
    assertEquals(1f, dst.getStack.getProcessor(2).getf(16, 16), 1e-4f)
  }

  @Test def filterPtSquaresEachPixel(): Unit = {
    val src = IJ.createImage("g", "8-bit ramp", 32, 8, 1)
    ij.`macro`.Interpreter.addBatchModeImage(src)
    val dst = IjRun.plugIn("Lpx_FilterPt", src, "mode=pixelWise dstimgbase=imgF computation=square_0 arga=0 argb=0")
    val v = src.getProcessor.getf(20, 3)
    // square_0 must return exactly v * v for the ramp value v at (20,3).
    assertEquals(v * v, dst.getProcessor.getf(20, 3), 0f)
  }

  /**
   * Slices 1 and 2 of the ramp are equal and slice 3 is inverted, which negates it around its
   * mean. ZNCC against the first slice is therefore 1 and -1 at entries 1 and 2 of a 3x1 result.
   */
  @Test def stkCorrFrom0SeesTheInvertedSlice(): Unit = {
    val ist = IJ.createImage("s", "8-bit ramp", 16, 16, 3).getStack
    ist.getProcessor(3).invert()
    val dst = IjRun.plugIn("LpxStkCorr", new ImagePlus("s", ist), "similarity=zncc corrmode=from0")
    assertEquals((3, 1), (dst.getWidth, dst.getHeight))
    assertEquals(1f, dst.getProcessor.getf(1, 0), 1e-4f)
    assertEquals(-1f, dst.getProcessor.getf(2, 0), 1e-4f)
  }

  // command-line programs

  @Test def batchCorrelationSimplePrintsThreePairs(): Unit = {
    // The list file names one saved TIFF. The third tab-separated column of the output lines must
    // name the pairs R/G, G/B and B/R in order.
    val list = path("list.txt"); IJ.saveString(save(rgb(), "c.tif"), list)
    val out = lines(bs.BatchCorrelationSimpleCmd.main(Array("-", "-", "T", "F", list)))
    assertEquals(Seq("R/G", "G/B", "B/R"), out.map(_.split("\t")(2)).toSeq)
  }

  @Test def batchCorrelationCirclePrintsOneLine(): Unit = {
    val list = path("list.txt"); IJ.saveString(save(rgb(), "c.tif"), list)
    // One listed file gives one line: its path, -1.0, then the arguments 8 and 3.
    val out = lines(bs.BatchCorrelationCircleCmd.main(Array("-", "8", "3", list)))
    assertEquals(1, out.length)
    assertEquals(Seq(path("c.tif"), "-1.0", "8", "3"), out(0).split("\t").take(4).toSeq)
  }

  @Test def forDotsSupportMinDistPrintsEachThreshold(): Unit = {
    val out = lines(bs.ForDotsSupportMinDistCmd.main(Array(save(rgb(), "c.tif"))))
    assertEquals(3 * 255, out.length)
    assertTrue(out(0).startsWith("0 R 1 "))
  }

  @Test def forDotsCalcSeriesNumDotsScoresEachStep(): Unit = {
    val out = lines(bs.ForDotsCalcSeriesNumDotsCmd.main(Array(save(rgb(), "c.tif"), "5", "r", "g", "6", "-", "3", "2")))
    assertTrue(out.exists(_.contains("distXToY@2")) && out.exists(_.contains("nearXToY@3")))
  }

  @Test def forDotsCalcSeriesThrPrintsItsHeader(): Unit = {
    val out = lines(bs.ForDotsCalcSeriesThrCmd.main(Array(save(rgb(), "c.tif"), "5", "r", "g", "200", "-", "3", "2")))
    assertTrue(out(0).startsWith("z\ttitle\tbandStr"))
  }

  @Test def forDotsGenSeriesWritesAFilePerSlice(): Unit = {
    // A two-slice input must give one file per slice, named from the prefix with -z0 and -z1.
    bs.ForDotsGenSeriesCmd.main(Array(save(rgb(d = 2), "c.tif"), "r", "g", "6", "-", "-", path("gen")))
    assertTrue(new File(path("gen-z0.tif")).isFile && new File(path("gen-z1.tif")).isFile)
  }

  /**
   * The program writes ColorAverageTestCmd-OUT.tif into the working directory, which is deleted in
   * finally even when an assertion fails.
   */
  @Test def colorAverageTestPrintsTheAverages(): Unit = {
    try {
      val out = lines(color.ColorAverageTestCmd.main(Array("4", "2")))
      assertTrue(out.exists(_.startsWith("avgCieLabCube:")))
      assertEquals(2, IJ.openImage("ColorAverageTestCmd-OUT.tif").getHeight)
    } finally new File("ColorAverageTestCmd-OUT.tif").delete()
  }

  @Test def convFromRgbByStkLooksUpTheTable(): Unit = {
    // In a 256-wide 8-bit ramp each pixel's value equals its x, so the entry read for the colour
    // 128 0 3 is 128.0. A line starting with # must pass through unchanged.
    val tbl = save(IJ.createImage("t", "8-bit ramp", 256, 256, 256), "tbl.tif")
    val txt = path("rgb.txt"); IJ.saveString("128 0 3\n# c\n", txt)
    val out = lines(color.ConvFromRgbByStkForRgbTxtCmd.main(Array(txt, tbl)))
    assertEquals(Seq("128.0", "# c"), out.toSeq)
  }

  @Test def imageFilesMergeToRgbPutsEachFileInItsBand(): Unit = {
    val g = IJ.createImage("g", "8-bit ramp", 16, 4, 1)
    color.ImageFilesMergeToRgbFileCmd.main(Array(save(g, "g.tif"), "none", "-", "none", path("g.tif"), "none", path("m.tif")))
    val v = g.getProcessor.get(9, 1)
    // The same gray file is given twice with none elsewhere. The expected value puts v in red and
    // blue and 0 in green.
    assertEquals((v << 16) + v, IJ.openImage(path("m.tif")).getProcessor.get(9, 1) & 0xffffff)
  }

  @Test def rgbCubeHistCountsEachColour(): Unit = {
    // a single slice would give only the first slice of the cube (ProcBase.main)
    val src = rgb(8, 2, 2)
    color.RgbCubeHist.main(Array(path("out"), save(src, "c.tif")))
    val c = src.getProcessor.get(5)
    val cube = IJ.openImage(path("out/c.tif")).getStack
    // Cube slices are indexed by blue + 1 because ImageJ slices start at 1, with red on x and
    // green on y.
    assertEquals(1f, cube.getProcessor((c & 255) + 1).getf((c >> 16) & 255, (c >> 8) & 255), 0f)
  }

  @Test def rgbCubeNormalizedHistDividesByThePixelCount(): Unit = {
    val src = rgb(8, 2, 2)
    color.RgbCubeNormalizedHist.main(Array(path("outn"), save(src, "c.tif")))
    val c = src.getProcessor.get(5)
    val cube = IJ.openImage(path("outn/c.tif")).getStack
    // The count 1 divided by the 32 pixels of the source gives 1/32.
    assertEquals(1f / 32, cube.getProcessor((c & 255) + 1).getf((c >> 16) & 255, (c >> 8) & 255), 1e-6f)
  }

  @Test def rgbToAnyWritesTheBands(): Unit = {
    val red = new ImagePlus("r", new ColorProcessor(4, 4, Array.fill(16)(0xff0000)))
    IjRun.stdout(color.RgbToAnyCmd.main(Array("HSV", "1", save(red, "r.tif"), path("hsv.tif"))))
    val dst = IJ.openImage(path("hsv.tif"))
    assertEquals(3, dst.getStackSize)
    // The output must have three slices; slice 2, read as saturation, is 1 for pure red.
    assertEquals(1f, dst.getStack.getProcessor(2).getf(0, 0), 1e-4f)
  }

  @Test def somCmdWritesTheMap(): Unit = {
    // The vector file has three numeric rows and a # line. The map must be 3 wide, 2 high and 3
    // slices deep, and a DEBUG file left in the working directory is removed afterwards.
    val tsv = path("v.tsv"); IJ.saveString("1 2 3\n# c\n4 5 6\n0 1 0.5\n", tsv)
    try {
      color.SomCmd.main(Array("3", "2", "3", "3", tsv, path("som.tif")))
      val som = IJ.openImage(path("som.tif"))
      assertEquals((3, 2, 3), (som.getWidth, som.getHeight, som.getStackSize))
    } finally new File("DEBUG").delete()
  }

  // rules

  @Test def boundFilterWrapsAndReflects(): Unit = {
    val ip = new FloatProcessor(2, 1, Array(13f, -4f))
    val wrap = filter_pt.Common.mkBoundFilter('wrap, 'both, 10f, 0f).procSli(ip)
    val reflect = filter_pt.Common.mkBoundFilter('reflect, 'both, 10f, 0f).procSli(ip)
    // With range 0..10, wrap adds or subtracts the width 10 (13 becomes 3, -4 becomes 6), and
    // reflect mirrors at the border (13 becomes 10 - 3 = 7, -4 becomes 4).
    assertEquals(Seq(3f, 6f), Seq(wrap.getf(0), wrap.getf(1)))
    assertEquals(Seq(7f, 4f), Seq(reflect.getf(0), reflect.getf(1)))
  }

  /**
   * Wrapping needs both borders, so asking for it at the top border alone must throw
   * IllegalArgumentException.
   */
  @Test(expected = classOf[IllegalArgumentException])
  def boundFilterCannotWrapAtOneBorder(): Unit = filter_pt.Common.mkBoundFilter('wrap, 'top, 10f, 0f)

  @Test def forDotsCalcSeriesNumDotsSkipsASliceWithoutDots(): Unit = {
    val imp = rgb(d = 2)
    val ip = imp.getStack.getProcessor(1)
    // Masking with 0xff00ff clears green in slice 0, leaving no dots there for band g. Output
    // lines start with the slice index and a tab, so only slice 1 may appear.
    for (i <- 0 until ip.getPixelCount) ip.set(i, ip.get(i) & 0xff00ff) // no green in slice 0
    val out = lines(bs.ForDotsCalcSeriesNumDotsCmd.main(Array(save(imp, "c2.tif"), "5", "r", "g", "6", "-", "3", "2")))
    assertTrue(out.exists(_.startsWith("1\t")))
    assertFalse(out.exists(_.startsWith("0\t")))
  }

  @Test def forDotsCalcSeriesThrWithoutPeakLimitScoresEachThreshold(): Unit = {
    val out = lines(bs.ForDotsCalcSeriesThrCmd.main(Array(save(rgb(), "c.tif"), "5", "r", "g", "200", "-", "3", "2")))
    assertTrue(out.exists(_.contains("distXToY@2")))
  }

  /**
   * A 256x256 scatter of ones is used. Thresholds outside the band range, 300 and -3, must neither
   * throw nor leave the corner cells (255,255) and (0,255) set.
   */
  @Test def filterScatterRemoveByIntensityStaysInTheScatterImage(): Unit = {
    val ip = new FloatProcessor(256, 256)
    ip.add(1)
    new bs.FilterScatterRemove.IntensityDarkXAndY(300).procSliInSitu(ip)
    assertEquals(0f, ip.getf(255, 255), 0f)
    ip.add(1)
    new bs.FilterScatterRemove.IntensityBrightX(-3).procSliInSitu(ip)
    assertEquals(0f, ip.getf(0, 255), 0f)
  }
}
