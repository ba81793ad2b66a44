/*
 * Runs the registration plug-ins through IjRun.plugIn on small synthetic images, and the
 * registration command-line programs through their main methods, then checks output sizes, where
 * known pixels land and what the written files hold. The companion object builds the fixtures:
 * seeded noise, a copy moved by a whole-pixel offset, and a blurred two-slice pair with a known
 * shift. It also resets the global ROI manager and the batch-mode image list, which every test
 * shares. Plug-ins look up other images by title in that list, so an image must be added with
 * Interpreter.addBatchModeImage, and titled, before the call that names it.
 */
package lpx.ijp

import java.io.File

import ij.{IJ, ImagePlus, WindowManager}
import ij.`macro`.Interpreter
import ij.gui.{Line, PointRoi, PolygonRoi, Roi}
import ij.process.ImageProcessor
import org.junit.Assert._
import org.junit.{Before, Test}

import lpx.ijp.lib.{UtilFile, UtilRoiMgr}
import lpx.ijp.lib.registration.serial_shift_xy._
import lpx.ijp.lib.registration.similarities.{Common, Ssd}

class RegistrationTest {
  import RegistrationTest._

  /**
   * Runs before each test because the ROI manager and the batch-mode list are global. ROIs or
   * images left by an earlier test would otherwise reach plug-ins that read the manager or look up
   * images by title.
   */
  @Before def clear(): Unit = clearImagesAndRois()

  @Test def registrationGetsTheShiftMapThenTilesByIt(): Unit = {
    // Two 48x40 slices, where slice 2 is slice 1's texture moved right 4 and down 2.
    val src = shiftedPair("ssxy", 4, 2)
    val ratios = "overlapration=0.5 overlapratioe=0.5 overlapratios=0.5 overlapratiow=0.5 similarity=zncc"
    Interpreter.addBatchModeImage(src)
    // The first pass builds the shift map from the full search. The same four 0.5 ratios are
    // passed to the tiling pass below, so both passes use the same query area.
    val map = IjRun.plugIn("Lpx_Registration", src, s"mode=serialShiftXy ssxymode=getShiftMap calcmethod=full $ratios")
    // The query area is rebuilt from the same ratios on a slice-sized processor, so that a map
    // position can be turned back into a shift.
    val queryArea = Overlap(.5, .5, .5, .5).getQueryArea(src.getProcessor)
    // slice 2 is slice 1 moved right 4 and down 2, so it is drawn 4 left and 2 up of slice 1
    assertEquals(ShiftXy(-4, -2), queryArea.getBetween(map.getProcessor))
    // The tiling run below names its shift map by this title.
    map.setTitle("map")
    val tiled = IjRun.plugIn("Lpx_Registration", src, s"mode=serialShiftXy ssxymode=useShiftMap $ratios shiftmap(*useshiftmap)=map tileas(useshiftmap/bestpath)=slice")
    // The canvas grows by the shift on each axis, 48 + 4 = 52 and 40 + 2 = 42, and the two slices
    // are merged into one.
    assertEquals((52, 42, 1), (tiled.getWidth, tiled.getHeight, tiled.getStackSize))
    // Slice 1 pixel (x, y) is the texture at (x + 4, y + 2), and the canvas keeps the texture's
    // own coordinates. So slice 1's (26, 18) is found at (30, 20).
    assertEquals(src.getStack.getProcessor(1).get(26, 18), tiled.getProcessor.get(30, 20))
  }

  @Test def registrationHandsOnToRegByPoint(): Unit = {
    // The points are at (3, 2) on slice index 0 and at (6, 5) on slice index 1; addRoi takes
    // 0-based slices.
    val src = IJ.createImage("pts", "8-bit ramp", 10, 8, 2)
    addRoi(new PointRoi(3, 2), 0)
    addRoi(new PointRoi(6, 5), 1)
    Interpreter.addBatchModeImage(src)
    val dst = IjRun.plugIn("Lpx_Registration", src, "mode=regByPointRoi__")
    // The output is 2w - 1 by 2h - 1, 19 x 15, and its centre is (9, 7).
    assertEquals((19, 15), (dst.getWidth, dst.getHeight))
    // Slice 2's point (6, 5) is moved to the centre (9, 7).
    assertEquals(src.getStack.getProcessor(2).get(6, 5), dst.getStack.getProcessor(2).get(9, 7))
  }

  @Test def regByPointCentresEachSlicesPoint(): Unit = {
    val src = noise("pts", 10, 8, 2, 1)
    addRoi(new PointRoi(3, 2), 0)
    addRoi(new PointRoi(6, 5), 1)
    val dst = IjRun.plugIn("LpxRegByPoint", src, "")
    // Each slice is shifted so that its point lands on (9, 7). For slice 1 that is (3, 2) plus (6,
    // 5).
    assertEquals(src.getStack.getProcessor(1).get(3, 2), dst.getStack.getProcessor(1).get(9, 7))
    // Slice 2 is shifted by (3, 2), so its pixel (5, 5) appears at (8, 7).
    assertEquals(src.getStack.getProcessor(2).get(5, 5), dst.getStack.getProcessor(2).get(8, 7))
  }

  @Test def regByPolMapsTheTargetOntoTheReference(): Unit = {
    val ref = noise("ref", 40, 30, 1, 2)
    // tgt is ref moved right 3 and down 2, and its three points below are ref's points plus (3,
    // 2).
    val tgt = shifted(ref, "tgt", 3, 2)
    ref.setRoi(new PointRoi(Array(10, 25, 15), Array(10, 20, 25), 3))
    tgt.setRoi(new PointRoi(Array(13, 28, 18), Array(12, 22, 27), 3))
    Interpreter.addBatchModeImage(ref)
    Interpreter.addBatchModeImage(tgt)
    // Nearest-neighbour sampling copies pixel values exactly, so the check below can compare
    // against ref itself.
    val dst = IjRun.plugIn("LpxRegByPol", tgt, "refimg=ref regbypolmode=rigidBody interpolation=nearestNeighbor")
    // The result has the reference's size.
    assertEquals((40, 30), (dst.getWidth, dst.getHeight))
    assertEquals(ref.getProcessor.getf(20, 15), dst.getProcessor.getf(20, 15), 1e-3)
  }

  @Test def regByRotFindsAndWritesTheAngles(): Unit = {
    // zero-mean, so the corners the rotation fills with 0 do not stand out
    val src = noise("rot", 48, 48, 2, 3)
    IJ.run(src, "32-bit", "")
    IJ.run(src, "Subtract...", "value=128 stack")
    IJ.run(src, "Gaussian Blur...", "sigma=2 stack")
    // Slice 2 becomes slice 1 turned by 6 degrees, so the search should find about minus that
    // angle for it.
    val ip2 = src.getStack.getProcessor(1).duplicate
    ip2.rotate(6)
    src.getStack.setProcessor(ip2, 2)
    val file = File.createTempFile("regbyrot", ".txt")
    // The search covers -10 to 10 degrees in 1 degree steps. The angles are written to the file
    // given by specify, one line per slice.
    IjRun.plugIn("LpxRegByRot", src, s"regbyrotmode=calc interpolation=bilinear bg=0 regbyrotsimilarity=zncc startdegree=-10 stopdegree=10 stepdegree=1 specify=[$file]")
    val angles = UtilFile.file2lines(file.getPath).map(_.toDouble)
    assertEquals(2, angles.length)
    // Slice 1 is compared with itself, so its angle must be exactly 0.
    assertEquals(0.0, angles(0), 0)
    // The tolerance is one search step.
    assertEquals(-6.0, angles(1), 1)
  }

  @Test def regByTriMapsEachTriangleOntoSlice0s(): Unit = {
    val src = noise("tri", 40, 30, 2, 4)
    val ip2 = src.getStack.getProcessor(1).duplicate
    // Slice 2 is slice 1 moved by (5, 3), and its triangle below is slice 1's triangle moved by
    // the same amount.
    ip2.translate(5, 3)
    src.getStack.setProcessor(ip2, 2)
    addRoi(new PolygonRoi(Array(5, 30, 10), Array(5, 8, 25), 3, Roi.POLYGON), 0)
    addRoi(new PolygonRoi(Array(10, 35, 15), Array(8, 11, 28), 3, Roi.POLYGON), 1)
    // Every slice's triangle is mapped onto the triangle of slice 0, so slice 2 should line up
    // with slice 1 at any point inside the triangle.
    val dst = IjRun.plugIn("LpxRegByTri", src, "refimg=[* slice0 *]")
    assertEquals(src.getStack.getProcessor(1).getf(15, 12), dst.getStack.getProcessor(2).getf(15, 12), 1e-3)
  }

  @Test def autoHorizonerTurnsStripesUpright(): Unit = {
    val src = IJ.createImage("stripes", "32-bit black", 64, 64, 1)
    val (c, s) = (math.cos(math.toRadians(30)), math.sin(math.toRadians(30)))
    // Cosine stripes with a period of 8 pixels run across the direction 30 degrees from the x
    // axis.
    for (y <- 0 until 64; x <- 0 until 64) src.getProcessor.setf(x, y, (100 * math.cos(2 * math.Pi * (x * c + y * s) / 8)).toFloat)
    val ip = IjRun.plugIn("LpxAutoHorizoner", src, "radius=8 unitangle=1").getProcessor
    def variance(vs: Seq[Double]) = { val m = vs.sum / vs.size; vs.map(v => (v - m) * (v - m)).sum / vs.size }
    // Row and column variances are summed over a central window. Once the stripes lie along an
    // axis, one of the two sums is close to 0.
    val alongX = (40 until 50).map(y => variance((35 until 55).map(ip.getf(_, y).toDouble))).sum
    val alongY = (35 until 55).map(x => variance((40 until 50).map(ip.getf(x, _).toDouble))).sum
    // Stripes may end up either horizontal or vertical, so the test only needs the smaller sum to
    // stay below 5% of the larger one.
    assertTrue(s"$alongX $alongY", math.min(alongX, alongY) < 0.05 * math.max(alongX, alongY))
  }

  @Test def correspondDrawsTheLinesAndKeepsThemAsText(): Unit = {
    val src = IJ.createImage("corr", "8-bit black", 20, 10, 1)
    addRoi(new Line(2, 3, 12, 3), 0)
    val dst = IjRun.plugIn("Lpx_Correspond", src, "")
    // (7, 3) lies on the drawn line from (2, 3) to (12, 3), and (7, 5) lies two rows below it.
    assertEquals(255, dst.getProcessor.get(7, 3))
    assertEquals(0, dst.getProcessor.get(7, 5))
    // The line's end points are kept in the image property as one line of text, x1 y1 x2 y2.
    assertEquals("2.0 3.0 12.0 3.0\n", dst.getProperty("correspondences"))
  }

  // command-line programs

  @Test def similarityCmdComparesTwoImages(): Unit = {
    val a = RoiFlowTest.save(noise("a", 20, 10, 1, 6))
    // An image compared with itself gives a zncc of 1. IjRun.stdout captures the printed value.
    assertEquals("1.0", IjRun.stdout(lpx.ijp.lib.registration.similarities.SimilarityCmd.main(Array(a, a, "zncc"))).trim)
  }

  @Test def cmpRefImgFindsTheTemplateThenMakesItsRoi(): Unit = {
    val tgt = noise("tgt", 30, 20, 1, 7)
    tgt.setRoi(5, 4, 8, 6)
    // The template is the 8x6 crop at (5, 4) of the target.
    val (tgtFile, tplFile, mapFile, zip) = (RoiFlowTest.save(tgt), RoiFlowTest.save(tgt.crop), RoiFlowTest.tmp(".tif"), RoiFlowTest.tmp(".zip"))
    lpx.ijp.lib.registration.cmp_ref_img.AllCmd.main(Array(tgtFile, tplFile, "zncc", "1", mapFile))
    // The similarity map is indexed by offset, so the exact match shows as 1 at (5, 4).
    assertEquals(1f, IJ.openImage(mapFile).getProcessor.getf(5, 4), 1e-5f)
    lpx.ijp.lib.registration.cmp_ref_img.MakeRoiTestCmd.main(Array(tplFile, mapFile, "0.5", "1", "-1", "-1", zip))
    // The ROI built from the map has the crop's rectangle.
    assertEquals(new java.awt.Rectangle(5, 4, 8, 6), lpx.ijp.lib.UtilRoi.loadRoisetZip(zip).head.getBounds)
  }

  @Test def cmpRefImgComparesTheLastOffset(): Unit = {
    val tgt = noise("tgt", 60, 50, 1, 8)
    // The crop touches the bottom-right corner, so its offset (44, 38) is the last one that fits:
    // 60 - 16 = 44 and 50 - 12 = 38.
    tgt.setRoi(44, 38, 16, 12)
    val (tgtFile, tplFile, mapFile) = (RoiFlowTest.save(tgt), RoiFlowTest.save(tgt.crop), RoiFlowTest.tmp(".tif"))
    lpx.ijp.lib.registration.cmp_ref_img.AllCmd.main(Array(tgtFile, tplFile, "zncc", "1", mapFile))
    assertEquals(1f, IJ.openImage(mapFile).getProcessor.getf(44, 38), 1e-5f)
  }

  @Test def getShiftMapPsoCmds(): Unit = {
    val stk = RoiFlowTest.save(shiftedPair("pso", 4, 2))
    val map = RoiFlowTest.tmp(".tif")
    GetShiftMapPsoCmd.main(Array(stk, "zncc", "0.5", "-", "-", map))
    // A blank 48x40 processor stands for a slice, because the query area depends only on the size
    // and the ratios.
    val queryArea = Overlap.parse("0.5").getQueryArea(IJ.createImage("", "8-bit", 48, 40, 1).getProcessor)
    assertEquals(ShiftXy(-4, -2), queryArea.getBetween(IJ.openImage(map).getProcessor))
    // The multi-file form writes each map next to its input, named with "-map.tif" appended to the
    // input path.
    GetShiftMapPsoMultiFilesCmd.main(Array("zncc", "0.5", "-", "-", stk))
    assertEquals(ShiftXy(-4, -2), queryArea.getBetween(IJ.openImage(stk + "-map.tif").getProcessor))
  }

  @Test def bestPathDirCmdTilesTheFilesOfADirectory(): Unit = {
    val dir = java.nio.file.Files.createTempDirectory("bp").toFile
    val pair = shiftedPair("bp", 4, 2)
    // the program takes colour photographs
    for (z <- 1 to 2) IJ.saveAsTiff(new ImagePlus("", pair.getStack.getProcessor(z).convertToRGB), s"$dir/$z.tif")
    // The tiled result is written beside the directory, as its path with "-OUT.tif" appended.
    BestPathDirCmd.main(Array("zncc", "0.5", "-", "-", "-", dir.getPath))
    val ip = IJ.openImage(dir.getPath + "-OUT.tif").getProcessor
    assertEquals((52, 42), (ip.getWidth, ip.getHeight))
    // This is the same placement as in the plug-in test, with a tolerance of 1 on the value.
    assertEquals(pair.getStack.getProcessor(1).get(26, 18), ip.get(30, 20), 1)
  }

  @Test def savePsdBestPathCmdPlacesTheLayers(): Unit = {
    // a stand-in for ImageJ's convert: it writes its arguments to its last one
    val convert = RoiFlowTest.tmp(".sh")
    // The script keeps its last argument in a loop and writes the whole argument list into that
    // file, so the output file exists after the call.
    UtilFile.string2file("#!/bin/sh\nfor a; do last=$a; done\necho \"$@\" > \"$last\"\n", convert)
    new File(convert).setExecutable(true)
    val psd = RoiFlowTest.tmp(".psd")
    val out = IjRun.stdout(SavePsdBestPathCmd_Stk2Psd.main(Array("zncc", "0.5", "-", "-", convert, RoiFlowTest.save(shiftedPair("psd", 4, 2)), psd)))
    // Layer 0 is slice 1, placed at the shift (4, 2).
    assertTrue(out, out.contains("-label 0 ") && out.contains("-affine 1,0,0,1,4,2 "))
    // Layer 1 is slice 2, which stays at the origin.
    assertTrue(out, out.contains("-label 1 ") && out.contains("-affine 1,0,0,1,0,0 "))
    assertTrue(new File(psd).isFile)
  }

  @Test def similaritiesByName(): Unit = {
    assertEquals(Ssd, Common.fromStr("ssd"))
    assertEquals("mi64", Common.fromStr("mi64").name)
    assertEquals("nmi256", Common.fromSym('nmi256).name)
    // A bare "mi" without its bin count must be rejected.
    try { Common.fromStr("mi"); fail() } catch { case _: IllegalArgumentException => }
  }

  @Test def overlapParsesOneOrFourRatios(): Unit = {
    assertEquals(Overlap(.1, .2, .3, .4), Overlap.parse("0.1/0.2/0.3/0.4"))
    assertEquals(Overlap(.2, .2, .2, .2), Overlap.parse("0.2"))
    // a ratio of 0.25 on 40 pixels lets a tile move 30 pixels that way
    assertEquals(QueryArea(30, 60, 30, 60), Overlap.parse("0.25").getQueryArea(IJ.createImage("", "8-bit", 80, 40, 1).getProcessor))
  }

  @Test def cmpRefImgPsoComparesUpToTheLastOffset(): Unit = {
    // the template is as high as the target, so y 0 is the only row of offsets; x runs 0 to 4
    val tgt = noise("tgt", 24, 20, 1, 9)
    tgt.setRoi(4, 0, 20, 20)
    // The target is 24 wide and the template 20, so the only exact match lies at the last x
    // offset, 4.
    val pso = new lpx.ijp.lib.registration.cmp_ref_img.Pso(tgt.crop.getProcessor, Common.fromStr("zncc"), "c 20 10 - - - - - f 1 f", false)
    var map: ImageProcessor = null
    // IjRun.stdout runs the block to capture the printing, so the result is taken out through the
    // var.
    IjRun.stdout { map = pso.procSliWithZ(tgt.getProcessor) }
    assertEquals(1f, map.getf(4, 0), 1e-5f)
  }
}

object RegistrationTest {
  /** an empty ROI manager, and no images in the window list of batch mode (on) */
  def clearImagesAndRois(): Unit = {
    // Clears every ROI from the shared manager.
    UtilRoiMgr.mgr.reset()
    Interpreter.batchMode = true
    // Option covers a null id list, and each listed image is dropped from the batch-mode list.
    Option(WindowManager.getIDList).foreach(_.foreach(id => Interpreter.removeBatchModeImage(WindowManager.getImage(id))))
  }

  /**
   * getNameSet names the ROI with its slice z, which is 0-based here, before the ROI goes into the
   * manager.
   */
  def addRoi(roi: Roi, z: Int): Unit = UtilRoiMgr.addRoi(UtilRoiMgr.getNameSet(roi, z))

  /** 8-bit random pixels, the same for the same seed */
  def noise(title: String, w: Int, h: Int, d: Int, seed: Int): ImagePlus = {
    val imp = IJ.createImage(title, "8-bit black", w, h, d)
    val rnd = new scala.util.Random(seed)
    // set(i, v) takes a linear index from 0 to w*h - 1. Slices are filled in order from one
    // generator, so the seed fixes every pixel of every slice.
    for (z <- 1 to d; i <- 0 until w * h) imp.getStack.getProcessor(z).set(i, rnd.nextInt(256))
    imp
  }

  /** imp moved right by dx and down by dy; what comes in is random */
  def shifted(imp: ImagePlus, title: String, dx: Int, dy: Int): ImagePlus = {
    // A seed other than the callers' gives the strip that comes into view its own texture,
    // unrelated to imp.
    val dst = noise(title, imp.getWidth, imp.getHeight, 1, 99)
    // Pasting at (dx, dy) pushes the last dx columns and dy rows of imp outside the fixed-size
    // image.
    dst.getProcessor.insert(imp.getProcessor, dx, dy)
    dst
  }

  /** two 48x40 slices of smooth random texture, the second moved by (dx, dy) */
  def shiftedPair(title: String, dx: Int, dy: Int): ImagePlus = {
    // The texture is larger by the shift, so both crops fit. dx and dy must not be negative. For
    // (4, 2) it is 52x42.
    val big = noise(title, 48 + dx, 40 + dy, 1, 5)
    // Blurring makes the similarity change smoothly around the true shift.
    IJ.run(big, "Gaussian Blur...", "sigma=2")
    val dst = IJ.createImage(title, "8-bit black", 48, 40, 2)
    for (((ox, oy), z) <- Seq((dx, dy), (0, 0)).zipWithIndex; y <- 0 until 40; x <- 0 until 48)
      // Slice 1 reads the texture at (x + dx, y + dy) and slice 2 reads it at (x, y), so a feature
      // lies dx right and dy down in slice 2.
      dst.getStack.getProcessor(z + 1).set(x, y, big.getProcessor.get(x + ox, y + oy))
    dst
  }
}
