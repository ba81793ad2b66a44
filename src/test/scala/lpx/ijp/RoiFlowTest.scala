/*
 * Runs the ROI-utility, flow and root-cell-size plug-ins and command-line programs on small
 * synthetic images and checks their pixels, ROI zips, printed text and written files. The
 * companion object supplies temporary files, a writer for ROI zips, and inCwd, which deletes files
 * that programs write under fixed names in the working directory. It also builds a moving-dots
 * stack and a lazily computed flow result. The first flow test that touches dotsFile, maskFile or
 * flowFile runs the measurement once for the whole run, and later tests read the same files. The
 * ROI manager and the batch-mode list are reset before each test through RegistrationTest.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus}
import ij.`macro`.Interpreter
import ij.gui.{OvalRoi, PointRoi, Roi}
import org.junit.Assert._
import org.junit.{Before, Test}

import lpx.ijp.lib.{UtilFile, UtilRoi, UtilRoiMgr}
import lpx.ijp.plg.flow
import lpx.ijp.plg.flow.Result
import lpx.ijp.plg.roi_util
import lpx.ijp.plg.root_cell_size
import lpx.ijp.plg.root_cell_size.elong_global_search

class RoiFlowTest {
  import RoiFlowTest._
  import RegistrationTest.{noise, shifted}

  @Before def clear(): Unit = RegistrationTest.clearImagesAndRois()

  // plug-ins

  @Test def roiUtilFillsTheRoi(): Unit = {
    val src = IJ.createImage("roi", "8-bit black", 20, 10, 1)
    src.setRoi(new Roi(2, 3, 5, 4))
    // The rectangle covers x 2 to 6 and y 3 to 6, so (4, 5) is filled and (10, 5) is left at 0.
    val dst = IjRun.plugIn("Lpx_RoiUtil", src, "mode=fillDouble num1=77 roitarget=curSli")
    assertEquals((77, 0), (dst.getProcessor.get(4, 5), dst.getProcessor.get(10, 5)))
  }

  @Test def flowMeasuresTheDotsMovingRight(): Unit = {
    // 16-pixel windows with a step of 8 are measured on 64x64 frames where every square moves one
    // pixel right per frame.
    val dst = IjRun.plugIn("Lpx_Flow", movingDots, "mode=measure widthxy=16 stepxy=8 widtht=-1 stept=1 subtavgt maskimg=[* NOT USED *] sensitivity=-1 trackfactor=-1 mintrackdt=-1")
    // The plug-in leaves its result as text in the "LpxFlow" property, which is parsed back into a
    // speed map.
    val speeds = Result.parseStr(dst.getProperty("LpxFlow").asInstanceOf[String]).speedMap.flatten.map(_.speed)
    // The mean x speed must be clearly positive. The bound of 0.2 stays well below the true one
    // pixel per frame.
    assertTrue(speeds.map(_.x).sum / speeds.length > 0.2)
  }

  @Test def rootCellSizeFindsTheElongation(): Unit = {
    val pre = noise("pre", 40, 60, 1, 7)
    // post is pre moved 3 pixels down, so the elongation inside the band is 3.
    val post = shifted(pre, "post", 0, 3)
    // Both images get the band x 12 to 27, y 4 to 55 and are listed in batch mode.
    for (imp <- Seq(pre, post)) { imp.setRoi(new Roi(12, 4, 16, 52)); Interpreter.addBatchModeImage(imp) }
    val dst = IjRun.plugIn("LpxRootCellSize", pre, "rootcellsizemode=speedGlobal sqsize=8 step=4 maxspeed=6 maxdelta=-1 doublecheck")
    assertEquals("dy", dst.getStack.getSliceLabel(4))
    // (20, 30) lies inside the band, and slice 4, labelled dy, holds exactly the 3-pixel shift.
    assertEquals(3f, dst.getStack.getProcessor(4).getf(20, 30), 0)
  }

  // command-line programs of roi_util

  @Test def ptsImg2PtsZip(): Unit = {
    val img = IJ.createImage("pts", "8-bit black", 20, 10, 2)
    img.getStack.getProcessor(1).set(3, 4, 255)
    img.getStack.getProcessor(2).set(7, 8, 255)
    val (tif, zip) = (save(img), tmp(".zip"))
    roi_util.PtsImg2PtsZipCmd.main(Array(tif, zip))
    // Each non-zero pixel becomes a point ROI carrying its 0-based slice.
    assertEquals(Seq((3, 4, 0), (7, 8, 1)), UtilRoi.loadRoisetZip(zip).map(UtilRoi.roi2xyz(_)).toSeq)
  }

  @Test def printZsAndInfoOfRoiZip(): Unit = {
    val zip = roiZip(new PointRoi(3, 4) -> 0, new Roi(5, 6, 4, 2) -> 2)
    assertEquals("0\n2\n", IjRun.stdout(roi_util.PrintZsRoiZipFileCmd.main(Array(zip))))
    // The rectangle (5, 6, 4, 2) has its centre at (5 + 2, 6 + 1) = (7, 7) and lies on slice 2.
    assertTrue(IjRun.stdout(roi_util.PrintRoiZipFileInfoCmd.main(Array(zip))).contains("center-coor: 7 7 2"))
  }

  @Test def mergeRoiZips(): Unit = {
    val (a, b, c, dst) = (roiZip(new PointRoi(3, 4) -> 0), roiZip(new PointRoi(3, 4) -> 0, new PointRoi(1, 1) -> 1), roiZip(new PointRoi(5, 6) -> 0), tmp(".zip"))
    // a and c hold different points, so the plain merge keeps both.
    roi_util.MergeRoiZipFilesCmd.main(Array(dst, a, c))
    assertEquals(2, UtilRoi.loadRoisetZip(dst).length)
    roi_util.MergeRoiZipFilesUniqCenterCmd.main(Array(dst, a, b))
    // b's first ROI repeats a's centre (3, 4, 0), so only b's new (1, 1, 1) is added after a's.
    assertEquals(Seq((3, 4, 0), (1, 1, 1)), UtilRoi.loadRoisetZip(dst).map(UtilRoi.roi2xyz(_)).toSeq)
  }

  @Test def splitRoiZipByZs(): Unit = {
    val (src, in, out) = (roiZip(new PointRoi(1, 1) -> 0, new PointRoi(2, 2) -> 1, new PointRoi(3, 3) -> 2), tmp(".zip"), tmp(".zip"))
    // The zs listed in "0,2" go into the first output and the rest into the second.
    roi_util.SplitRoiZipFileByZsCmd.main(Array(src, in, out, "0,2"))
    assertEquals(Seq(0, 2), UtilRoi.loadRoisetZip(in).map(UtilRoi.roi2xyz(_)._3).toSeq)
    assertEquals(Seq(1), UtilRoi.loadRoisetZip(out).map(UtilRoi.roi2xyz(_)._3).toSeq)
  }

  @Test def measureIntensitiesThroughStack(): Unit = {
    val img = IJ.createImage("st", "8-bit black", 10, 10, 2)
    img.getStack.getProcessor(1).set(3, 4, 10)
    img.getStack.getProcessor(2).set(3, 4, 20)
    val out = IjRun.stdout(roi_util.MeasureIntensitiesThroughStackCmd.main(Array(roiZip(new PointRoi(3, 4) -> 0), save(img))))
    // The header is "#x,y" of the point, followed by one value per slice.
    assertEquals("#3,4\n10.0\n20.0\n", out)
  }

  @Test def stk2SqZipForDir(): Unit = {
    val (src, dst) = (Files.createTempDirectory("stk").toString, Files.createTempDirectory("zip").toString)
    IJ.saveAsTiff(IJ.createImage("a", "8-bit black", 12, 8, 3), s"$src/a.tif")
    roi_util.Stk2SqZipForDirCmd.main(Array(src, dst, "false"))
    // A 12x8 stack with 3 slices gives one square ROI per slice, each centred at (6, 4), and the
    // zip is named after the tif.
    assertEquals(Seq((6, 4, 0), (6, 4, 1), (6, 4, 2)), UtilRoi.loadRoisetZip(s"$dst/a.zip").map(UtilRoi.roi2xyz(_)).toSeq)
  }

  // command-line programs of flow, on one measured file

  @Test def flowMeasureWritesTheResultFile(): Unit = {
    val lines = UtilFile.file2lines(flowFile)
    assertTrue(lines(0).startsWith("#widthXy stepXy"))
    assertTrue(lines(1).startsWith("#16 8 -1 1 T"))
  }

  /**
   * The bench program writes OUT.tif and OUT.flow into the working directory, and inCwd removes
   * them.
   */
  @Test def flowBenchMeasuresTheTurningGrid(): Unit = inCwd("OUT.tif", "OUT.flow") {
    flow.BenchCmd.main(Array("16", "512"))
    assertEquals(360, IJ.openImage("OUT.tif").getStackSize)
    // one window, in the top left corner, which the clockwise turn carries right and up
    val Seq(sp) = Result.parseStr(UtilFile.file2lines("OUT.flow").mkString("\n")).speedMap.flatten.map(_.speed).toSeq
    assertTrue(sp.x > 0 && sp.y < 0)
  }

  @Test def flowMeasureWithGaussT(): Unit = {
    val dst = tmp(".flow")
    // The last two arguments are the input stack and the output file.
    flow.MeasureWithGaussTAsPreprocessCmd.main(Array("1", "1", "16", "8", "-1", "1", "t", "-1", "-1", "-1", dotsFile, dst))
    // one frame cut at each end leaves 6 of 8
    assertTrue(UtilFile.file2lines(dst)(1).startsWith("#16 8 -1 1 T -1.0 -1.0 -1 64 64 6"))
  }

  @Test def flowReduceTimeFrames(): Unit = {
    val dir = Files.createTempDirectory("reduce").toString
    // One flow file is written per kept frame, named by its four-digit frame number, here 6 and 8.
    flow.ReduceTimeFramesCmd.main(Array("16", "16", "-", "-", "-", "-", "-", "-", "6", "2", dotsFile, maskFile, dir))
    assertEquals(Seq("0006.flow", "0008.flow"), new File(dir).list.sorted.toSeq)
  }

  @Test def flowStatisticsAndCsv(): Unit = {
    // Row 0 is a header; row 1 begins with the tab-separated statistics.
    val stats = IjRun.stdout(flow.ResultFileToStatistics.main(Array(flowFile))).split("\n")
    assertTrue(stats(1).startsWith("16.0\t8.0\t8.0\t"))
    val csv = IjRun.stdout(flow.WriteCsvCmd.main(Array(flowFile))).split("\n")
    // Each CSV row begins with the flow file's path followed by the source image's name.
    assertTrue(csv(1).startsWith(flowFile + ",dots.tif,"))
  }

  @Test def flowApplyMask(): Unit = {
    // The mask is all white, so every window is kept.
    val out = IjRun.stdout(flow.ApplyMaskAndPrintStats.main(Array(flowFile, maskFile))).split("\n")
    assertTrue(out(1).startsWith("dots.tif\t16\t8\ttrue"))
    val list = tmp(".txt")
    UtilFile.string2file(s"$flowFile\t$maskFile\n", list)
    // The set form reads a list of tab-separated flow and mask paths, one pair per line, and must
    // print exactly what the single call prints.
    assertEquals(out.toSeq, IjRun.stdout(flow.ApplyMaskAndPrintStatsForSet.main(Array(list))).split("\n").toSeq)
  }

  @Test def flowWriteTiffs(): Unit = {
    flow.WriteSpeedTiffCmd.main(Array(flowFile))
    flow.WriteDxDyUniteTiffCmd.main(Array(flowFile))
    // The outputs are named by appending ".speed" and ".dxdy.tif" to the flow path, and they keep
    // the 64-pixel width.
    assertEquals(64, IJ.openImage(flowFile + ".speed").getWidth)
    assertEquals(64, IJ.openImage(flowFile + ".dxdy.tif").getWidth)
  }

  /**
   * Both programs write into the working directory under names built from the input file's name.
   */
  @Test def flowPostProcMed9(): Unit = inCwd("dots.tif.flow-Med9.flow", "dots.tif.flow-OUT.flow") {
    flow.PostProcMed9Cmd.main(Array(flowFile))
    // The third line of the result records that the med9 filter was applied.
    assertTrue(UtilFile.file2lines("dots.tif.flow-Med9.flow")(2).contains("med9"))
    flow.PostProcMed9AndApplyMaskCmd.main(Array(flowFile, maskFile, "256"))
    assertTrue(UtilFile.file2lines("dots.tif.flow-OUT.flow")(2).contains("med9"))
  }

  @Test def flowSpeedByNoise(): Unit = {
    val speed = IJ.createImage("speed", "32-bit black", 4, 1, 1)
    (0 until 4).foreach(x => speed.getProcessor.setf(x, 0, x.toFloat))
    val noise = IJ.createImage("noise", "32-bit black", 4, 1, 1)
    noise.getProcessor.setf(3, 0, 5)
    // The last argument is the noise threshold. Only pixel 3's noise of 5 goes above it.
    val out = IjRun.stdout(flow.MeasureSpeedFromSpeedTifAndNoiseTifCmd.main(Array(save(speed), save(noise), "1")))
    // pixels 0-2 have noise below 1: speeds 0, 1, 2
    assertTrue(out, out.split("\n")(1).startsWith("0,,1.0,4,3,0.75,2.0,1.0,"))
  }

  @Test def flowOverlayFillsBlackFromTheReference(): Unit = inCwd("00-DST.tif") {
    val ovl = IJ.createImage("ovl", "RGB black", 4, 2, 1)
    ovl.getProcessor.set(0, 0, 0xff0000)
    val ref = IJ.createImage("ref", "RGB white", 4, 2, 1)
    flow.Overlay.main(Array(save(ovl), save(ref)))
    val ip = IJ.openImage("00-DST.tif").getProcessor
    // The red pixel is kept and the black one takes the reference's white. The mask drops any bits
    // above the 24 colour bits.
    assertEquals((0xff0000, 0xffffff), (ip.get(0, 0) & 0xffffff, ip.get(1, 0) & 0xffffff))
  }

  // command-line programs of root_cell_size

  @Test def elongSpeedMaskToCoordAndRootWidth(): Unit = inCwd("OUT.tif") {
    val band = IJ.createImage("band", "8-bit black", 40, 60, 1)
    // The band is 17 pixels wide, x 12 to 28, so its centre line lies at x 20.
    band.setRoi(new Roi(12, 4, 17, 52))
    val file = save(band)
    val xs = IjRun.stdout(elong_global_search.ElongSpeedMaskToCoord.main(Array(file, "f"))).split("\n").map(_.split("\t")(0).toInt)
    // More than 40 rows must give a centre within one pixel of 20.
    assertTrue(xs.length > 40 && xs.forall(x => x >= 19 && x <= 21))
    val widths = IjRun.stdout(elong_global_search.RootWidthCmd.main(Array("10", file))).split("\n").map(_.split("\t")(1).toDouble)
    // Some row must measure a width within 2 of 17.
    assertTrue(widths.exists(w => w >= 15 && w <= 19))
  }

  @Test def elongSpeedPairAndStkWithMask(): Unit = inCwd("OUT-result.tif", "OUT-tmpResult.tif") {
    val pre = noise("pre", 40, 60, 1, 7)
    val post = shifted(pre, "post", 0, 3)
    for (imp <- Seq(pre, post)) imp.setRoi(new Roi(12, 4, 16, 52))
    elong_global_search.ElongSpeedPairCmd.main(Array("8", "4", "6", "-1", "t", save(pre), save(post)))
    // This is the pair form of the plug-in test above, with the same band, the same 3-pixel shift
    // and the same pixel.
    assertEquals(3f, IJ.openImage("OUT-result.tif").getStack.getProcessor(4).getf(20, 30), 0)
    val stk = pre.createEmptyStack
    Seq(pre, post).foreach(imp => stk.addSlice(imp.getProcessor))
    val masks = pre.createEmptyStack
    // createRoiMask turns each image's band into a mask slice, so the mask stack matches the image
    // stack slice by slice.
    Seq(pre, post).foreach(imp => masks.addSlice(imp.createRoiMask))
    elong_global_search.ElongSpeedStkWithMaskCmd.main(Array("8", "4", "6", "-1", "t", save(new ImagePlus("o", stk)), save(new ImagePlus("m", masks))))
    assertEquals(3f, IJ.openImage("OUT-tmpResult.tif").getStack.getProcessor(4).getf(20, 30), 0)
  }

  @Test def elongDynProgMatchesAlongTheCentreLine(): Unit = inCwd("OUT.tif") {
    val pre = noise("pre", 40, 60, 1, 8)
    val post = shifted(pre, "post", 0, 3)
    for (imp <- Seq(pre, post)) imp.setRoi(new Roi(12, 4, 16, 52))
    val out = IjRun.stdout(root_cell_size.elong_dyn_prog.MeasureCmd.main(Array(save(pre), save(post), "8", "zncc", "5")))
    // Only checks that output is printed and OUT.tif is written; the values are not checked.
    assertTrue(out.nonEmpty)
    assertTrue(new File("OUT.tif").isFile)
  }

  @Test def shapeMeasureCmdMeasuresLayersAndBorders(): Unit = {
    // a root tip pointing left, QC at its tip: outer line blue, inner red, cell borders green
    val imp = IJ.createImage("root", "RGB white", 200, 100, 1)
    val ip = imp.getProcessor
    def color(rgb: Int) = ip.setColor(new java.awt.Color(rgb))
    for ((rgb, r) <- Seq((0x0000ff, 30), (0xff0000, 20))) {
      // Each layer starts as a full circle centred at (60, 50). The right half of the circle is
      // then painted over, and straight edges at y 50 ± r run on to x 190.
      color(rgb); ip.drawOval(60 - r, 50 - r, 2 * r, 2 * r)
      color(0xffffff); ip.fill(new Roi(61, 51 - r, 139, 2 * r - 1))
      color(rgb); ip.drawLine(60, 50 - r, 190, 50 - r); ip.drawLine(60, 50 + r, 190, 50 + r)
    }
    color(0x00ff00)
    // Green ticks every 30 pixels from x 80 cross the gap between the outer line (y 20 and 80) and
    // the inner line (y 30 and 70).
    for (x <- 80 until 190 by 30) { ip.drawLine(x, 21, x, 29); ip.drawLine(x, 71, x, 79) }
    // The point marks the tip of the outer circle, x 60 - 30.
    imp.setRoi(new PointRoi(30, 50))
    val file = save(imp)
    root_cell_size.ShapeMeasureCmd.main(Array("29", "30", "20", file))
    // Results are written beside the input under its base name, with -layer.txt and
    // -cellBorder.txt appended.
    val base = file.stripSuffix(".tif")
    assertEquals("29.0 -31.0 30.0 -21.0 20.0", UtilFile.file2lines(base + "-layer.txt")(1))
    assertTrue(UtilFile.file2lines(base + "-cellBorder.txt")(1).startsWith("1 50.0"))
  }

  @Test def loadHamanoOutputPrintsDistances(): Unit = {
    val tsv = tmp(".tsv")
    UtilFile.string2file("0 8 0 9\n0 4 0 5\n0 0 0 0\n", tsv)
    val out = IjRun.stdout(root_cell_size.LoadHamanoOutput.main(Array(tsv, "printDist", "1")))
    // Each input row holds a pair of coordinates; the check looks for a printed distance of 8.
    assertTrue(out, out.contains("0 8 8.0"))
  }

  @Test def roiUtilFillsAnOvalAfterARectangle(): Unit = {
    val src = IJ.createImage("roi", "8-bit black", 30, 20, 1)
    RegistrationTest.addRoi(new Roi(2, 3, 5, 4), 0)
    RegistrationTest.addRoi(new OvalRoi(15, 5, 10, 10), 0)
    // mgrAll fills every ROI in the manager. (20, 10) is the centre of the oval and (10, 15) lies
    // outside both shapes.
    val dst = IjRun.plugIn("Lpx_RoiUtil", src, "mode=fillDouble num1=77 roitarget=mgrAll")
    assertEquals((77, 77, 0), (dst.getProcessor.get(4, 5), dst.getProcessor.get(20, 10), dst.getProcessor.get(10, 15)))
  }

  @Test def sortInMgrKeepsTheUnselectedRois(): Unit = {
    Seq(9, 1, 5).foreach(x => RegistrationTest.addRoi(new Roi(x, x, 2, 2), 0))
    // Only the ROIs at x 9 and x 5 are selected.
    UtilRoiMgr.mgr.setSelectedIndexes(Array(0, 2))
    roi_util.Sort.sortInMgr(UtilRoiMgr.Sel)
    // The comparison is sorted, so it checks that all three ROIs remain, not their order.
    assertEquals(Seq(1, 5, 9), UtilRoiMgr.mgr.getRoisAsArray.map(_.getBounds.x).toSeq.sorted)
  }
}

object RoiFlowTest {
  /**
   * deleteOnExit removes the file when the JVM stops.
   */
  def tmp(ext: String): String = { val f = File.createTempFile("lpx", ext); f.deleteOnExit(); f.getPath }
  def save(imp: ImagePlus): String = { val f = tmp(".tif"); IJ.saveAsTiff(imp, f); f }

  /** the rois, each named with its slice, in a new zip file */
  def roiZip(rois: (Roi, Int)*): String = {
    val f = tmp(".zip")
    // Each ROI is named with its 0-based slice before it is written.
    UtilRoi.saveAsRoiZip(rois.map { case (roi, z) => UtilRoiMgr.getNameSet(roi, z) }, f)
    f
  }

  /** runs proc, then deletes the files it wrote in the working directory */
  def inCwd(files: String*)(proc: => Unit): Unit = try proc finally files.foreach(new File(_).delete)

  /** 8 frames of 12 squares moving right one pixel a frame */
  def movingDots: ImagePlus = {
    val imp = IJ.createImage("dots", "8-bit black", 64, 64, 8)
    for (z <- 1 to 8; i <- 0 until 12) {
      val ip = imp.getStack.getProcessor(z)
      ip.setValue(255)
      // Square i starts at x 4 + (i*37) % 50 + z and y 4 + (i*23) % 50. For example, square 1 on
      // frame 1 starts at (42, 27). Squares near the right edge are clipped by fill.
      ip.setRoi(4 + (i * 37) % 50 + z, 4 + (i * 23) % 50, 5, 5)
      ip.fill()
    }
    imp
  }

  /**
   * lazy runs the measurement on first use only, and later tests share the three files.
   */
  lazy val (dotsFile, maskFile, flowFile) = {
    val dir = Files.createTempDirectory("flow").toString
    IJ.saveAsTiff(movingDots, s"$dir/dots.tif")
    IJ.saveAsTiff(IJ.createImage("mask", "8-bit white", 64, 64, 1), s"$dir/mask.tif")
    // MeasureCmd writes its result beside the input, with ".flow" appended to the path.
    flow.MeasureCmd.main(Array("16", "8", "-", "-", "-", "-", "-", "-", s"$dir/dots.tif"))
    (s"$dir/dots.tif", s"$dir/mask.tif", s"$dir/dots.tif.flow")
  }
}
