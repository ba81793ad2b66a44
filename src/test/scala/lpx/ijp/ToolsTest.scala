/*
 * Tests for the ann_files, capture, dir_to_stk, half and ij_tool plug-ins and their command-line
 * programs. Each test works in a temporary directory: save, write and read resolve names in it,
 * run captures a main's printed lines, and imgs saves a 40x30 ramp a.tif and a two-slice 20x50
 * white b.tif there. Annotation files are written as lines of "file : field : field". Expected
 * sizes and pixel values are derived from these fixed images. The plug-in tests come first,
 * followed by the command-line tests.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus}
import ij.process.ColorProcessor
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.lib.{Img8, UtilFile}
import lpx.ijp.plg.ann_files._
import lpx.ijp.plg.capture.Capture

/** ann_files, capture, dir_to_stk, half and ij_tool */
class ToolsTest {
  /**
   * JUnit builds a new instance for each test method, so each test gets its own fresh directory.
   * The directory tests can then rely on it holding only the files that the test wrote.
   */
  private val dir = Files.createTempDirectory("tools").toString
  private def path(name: String) = new File(dir, name).getPath
  private def save(imp: ImagePlus, name: String): String = { IJ.saveAsTiff(imp, path(name)); path(name) }
  private def write(name: String, lines: String*): String = { UtilFile.lines2file(lines.toArray, path(name)); path(name) }
  private def read(name: String) = UtilFile.file2lines(path(name)).toSeq
  private def run(main: Array[String] => Unit, args: String*): Seq[String] = IjRun.stdout(main(args.toArray)).linesIterator.toSeq
  private def ramp(w: Int, h: Int, d: Int) = IJ.createImage("src", "8-bit ramp", w, h, d)
  private def imgs(): (String, String) = (save(ramp(40, 30, 1), "a.tif"), save(IJ.createImage("b", "8-bit white", 20, 50, 2), "b.tif"))
  /**
   * a 4x4 RGB image whose three channels all hold v.
   */
  private def gray(v: Int) = { val ip = new ColorProcessor(4, 4); ip.setColor(new java.awt.Color(v, v, v)); ip.fill(); ip }

  // plug-ins

  @Test def halfAveragesPairsOnEachAxis(): Unit = {
    val dst = IjRun.plugIn("LpxHalf", ramp(8, 6, 4), "halfx halfy halfz")
    // an 8x6x4 stack halved on each axis becomes 4x3x2.
    assertEquals((4, 3, 2), (dst.getWidth, dst.getHeight, dst.getStackSize))
    assertEquals(Seq(16f, 80f), Seq(0, 1).map(dst.getProcessor.getf(_, 0))) // ramp 0 32 64 96
  }

  @Test def ijToolHubHandsOnToTheChosenProject(): Unit = {
    val dst = IjRun.plugIn("Lpx_IjTool", ramp(8, 6, 4), "mode=nop projects=half__ halfx")
    // only halfx is passed on, so only the width halves.
    assertEquals((4, 6, 4), (dst.getWidth, dst.getHeight, dst.getStackSize))
    assertEquals(16f, dst.getProcessor.getf(0, 0), 0f)
  }

  @Test def dirToStkCentersEachFileOnTheLargestCanvas(): Unit = {
    val (a, _) = imgs()
    val dst = IjRun.plugIn("LpxDirToStk", ramp(4, 4, 1), "dirtostkmode=dirNonRecursive__ postfix=.tif selectslice=-1 " +
      s"wanttype=short canvaswidth=-1 canvasheight=-1 position=center interpolation=bilinear specify=$a")
    // the canvas takes the widest width (40) and the tallest height (50), and the slices add up to
    // 1 + 2 = 3.
    assertEquals((40, 50, 3), (dst.getWidth, dst.getHeight, dst.getStackSize))
    // centring offsets the 30-high a.tif by (50-30)/2 = 10 rows, so its pixel (5,0) lands at
    // (5,10).
    assertEquals(ramp(40, 30, 1).getProcessor.get(5, 0), dst.getStack.getProcessor(1).get(5, 10))
    // the 20-wide b.tif is offset by (40-20)/2 = 10 columns, so column 9 is empty and column 10 is
    // white.
    assertEquals(Seq(0, 255), Seq(9, 10).map(dst.getStack.getProcessor(2).get(_, 0)))
  }

  @Test def annFilesCropsTheAnnotatedRectsToAStack(): Unit = {
    val (a, b) = imgs()
    val ann = write("l.ann", s"$a : rect 2 3 10 8 : rect 0 0 5 5", s"$b : rect 1 1 4 4")
    val dst = IjRun.plugIn("LpxAnnFiles", null, s"mode=cropToStk_ imgtype=Img8 numx=-1 numy=-3 annotated=$ann")
    assertEquals((10, 4, 3), (dst.getWidth, dst.getHeight, dst.getStackSize))
    // the first rect starts at (2,3), so the crop's pixel (9,0) comes from (11,3) of a.tif.
    assertEquals(ramp(40, 30, 1).getProcessor.get(11, 3), dst.getStack.getProcessor(1).get(9, 0))
    assertEquals(0, dst.getStack.getProcessor(2).get(9, 0)) // a 5-wide rect leaves the rest of the canvas empty
  }

  @Test def annFilesAnnotatesByTypedKeys(): Unit = {
    val (a, _) = imgs()
    val (src, dst) = (write("src.txt", a), path("dst.ann"))
    ij.`macro`.Interpreter.batchMode = false
    val ui = new UserInterface(ImgFileSeq.loadFilesForAnnotate(src, dst), dst)
    ui.run()
    val canvas = IJ.getImage.getCanvas
    try {
      // typing the key 3 on the image canvas writes a label 3 line for a.tif into dst.ann.
      ui.keyTyped(new java.awt.event.KeyEvent(canvas, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, '3'))
      assertEquals(Seq(s"$a : label 3"), read("dst.ann"))
    } finally IJ.getImage.close()
  }

  @Test def captureSavesEachFrame(): Unit = {
    IjRun.plugIn("LpxCapture", null, s"startx=0 starty=0 width=16 height=8 iter=2 sleepms=0 savetofileas=tiff filenameincrement select=$dir")
    // frame files are numbered with eight digits; frame 1 must exist and be RGB at the captured
    // size.
    val imp = IJ.openImage(path("00000001.tif"))
    assertEquals((16, 8, ImagePlus.COLOR_RGB), (imp.getWidth, imp.getHeight, imp.getType))
    assertFalse(new File(path("deleteMe.txt")).exists)
  }

  @Test def captureDifferenceIsTheMeanAbsGrayDifference(): Unit = {
    // the 10 and 40 grays differ by 30 on every pixel. A missing first frame gives
    // Double.MaxValue.
    assertEquals(30.0, Capture.calcDifference(Some(gray(10)), Some(gray(40)), 3), 0.05)
    assertEquals(Double.MaxValue, Capture.calcDifference(None, Some(gray(40)), 1), 0)
  }

  @Test def cropToStkSizesAreGivenMaxMeanOrMin(): Unit = {
    val (a, b) = imgs()
    val files = ImgFileSeq.loadAnnFile(write("l.ann", s"$a : rect 2 3 10 8 : rect 0 0 5 6", s"$b : rect 1 1 3 4"))
    // the rect widths are 10, 5 and 3 and the heights 8, 6 and 4. Max width 10, mean height 6 and
    // 3 rects give 10*6*3 = 180 in the fifth place. Min width 3 with the given height 7 gives
    // 3*7*3 = 63.
    assertEquals((10, 6, 3, 2, 180), CropToStk.calcDim(files, Img8, Ijp.Max, Ijp.Mean))
    assertEquals((3, 7, 3, 2, 63), CropToStk.calcDim(files, Img8, Ijp.Min, 7))
  }

  @Test def annFieldsParseAndALaterLineReplacesAnEarlierOne(): Unit = {
    val ann = write("l.ann", "x : rect 1 2 3 4", "y : size 5 6 7 : labelp 2 0.5", "x : rectz 1 2 3 4 5")
    // the second x line replaces the first but keeps the first one's place, ahead of y.
    assertEquals(Seq("x : rectz 1 2 3 4 5", "y : size 5 6 7 : labelp 2 0.5"), run(SlimAnnFilesCmd.main, ann))
    // rect with only three numbers must throw.
    try { AnnBase("rect 1 2 3"); fail() } catch { case e: IllegalArgumentException => }
  }

  // command-line programs

  @Test def halfCmdWritesHalvedBytes(): Unit = {
    save(ramp(8, 6, 4), "a.tif")
    // the output goes to a sibling directory with the _out suffix. The result keeps the height of
    // 6 while the width and depth halve.
    lpx.ijp.plg.half.Cmd.main(Array("t", "f", "t", dir, dir + "_out"))
    val imp = IJ.openImage(dir + "_out/a.tif")
    assertEquals((4, 6, 2, 8), (imp.getWidth, imp.getHeight, imp.getStackSize, imp.getBitDepth))
    // (64 + 96) / 2 = 80.
    assertEquals(80, imp.getProcessor.get(1, 0))
  }

  @Test def dirToStkCmdTakesOneSliceOfEachOnTheGivenCanvas(): Unit = {
    imgs()
    // a and b give one slice each, and the 50x60 canvas puts the 20x50 b.tif in the lower right.
    lpx.ijp.plg.dir_to_stk.DirToStkCmd.main(Array(dir, "f", path("s.tif"), "-", ".tif", "0", "B", "f", "f", "50", "60", "lowerRight", "-"))
    val imp = IJ.openImage(path("s.tif"))
    assertEquals((50, 60, 2), (imp.getWidth, imp.getHeight, imp.getStackSize))
    // b fills columns 30..49 of the last row 59, so column 29 is empty.
    assertEquals(Seq(0, 255), Seq(29, 30).map(imp.getStack.getProcessor(2).get(_, 59)))
  }

  @Test def listedFileToStkCmdTurnsPortraitImages(): Unit = {
    val (_, b) = imgs()
    lpx.ijp.plg.dir_to_stk.ListedFileToStkCmd.main(Array(write("l.txt", b), path("s.tif"), "-", "-", "-", "F", "-", "t", "-", "-", "-", "-"))
    val imp = IJ.openImage(path("s.tif"))
    // the portrait 20x50 b.tif comes out as 50x20, with both slices kept as 32-bit.
    assertEquals((50, 20, 2, 32), (imp.getWidth, imp.getHeight, imp.getStackSize, imp.getBitDepth))
  }

  @Test def captureCmdSkipsUnchangedFrames(): Unit = {
    run(lpx.ijp.plg.capture.CaptureCmd.main, "0", "0", "8", "8", "3", "0", "png", "t", "1", "1", dir)
    // 3 frames were taken, but only the first was saved, because the later ones did not change.
    assertEquals(Seq("00000000.png"), new File(dir).list.toSeq)
  }

  @Test def calcDifferenceCmdsPrintTheFrameDifferences(): Unit = {
    IJ.saveAsTiff(new ImagePlus("a", gray(10)), path("a.tif"))
    IJ.saveAsTiff(new ImagePlus("b", gray(40)), path("b.tif"))
    val files = run(lpx.ijp.plg.capture.CalcDifferenceBetweenFrameFromFileCmd.main, "1", dir)
    // the first file has no previous frame and prints 255.0. The second line's difference, close
    // to 30, is cut off before the file name is compared.
    assertEquals(Seq(s"0: ${path("a.tif")}: 255.0", s"1: ${path("b.tif")}"), Seq(files(0), files(1).split(": 29.97")(0)))
    val during = run(lpx.ijp.plg.capture.CalcDifferenceBetweenFrameDuringCaptureCmd.main, "0", "0", "8", "8", "2", "0", "1")
    // the first frame has no previous frame and gets Double.MaxValue. An unchanged second frame
    // gets 0.0.
    assertEquals(Seq(s"0 ${Double.MaxValue}", "1 0.0"), during)
  }

  @Test def imgInfoPrintsTypeAndCorners(): Unit = {
    val (a, _) = imgs()
    val out = run(lpx.ijp.plg.ij_tool.ImgInfo.main, a).mkString("\n")
    assertTrue(out.contains("type(imp): byte (GRAY8, 8bit unsigned)"))
    // the last printed pixel of the 40x30 ramp is (39,29) with value 249.
    assertTrue(out.endsWith("39 29 0: 249"))
  }

  @Test def annFileCmdsFilterAndExport(): Unit = {
    val (a, b) = imgs()
    val ann = write("l.ann", s"$a : rect 2 3 10 8 : rect 0 0 5 5", s"$b : rect 1 1 6 5")
    // a 6x5 minimum keeps the 10x8 and 6x5 rects and drops the 5x5 one.
    assertEquals(Seq("# nOutReg:2 nDelReg:1"), run(AnnFileMinSizeFilterCmd.main, ann, path("f.ann"), "6", "5"))
    assertEquals(Seq(s"$a : rect 2 3 10 8", s"$b : rect 1 1 6 5"), read("f.ann"))
    assertEquals("2 3 10 8 80 # " + a, run(RectCoorSizeCmd.main, ann)(1))
    assertEquals(Seq("# total 3 regions"), run(MkOpenCvHaarInfoFileCmd.main, ann, path("h.txt")))
    // each file's line holds its number of rects, followed by their coordinates.
    assertEquals(Seq(s"$a 2 2 3 10 8 0 0 5 5", s"$b 1 1 1 6 5"), read("h.txt"))
    run(MkSizeFileCmd.main, ann, path("s.ann"))
    assertEquals(Seq(s"$a : size 40 30 1", s"$b : size 20 50 2"), read("s.ann"))
    // the unlabelled a.tif prints an empty label line, and b.tif prints its label 1.
    assertEquals(Seq(a, "", b, " 1"), run(DumpAnnLabelCmd.main, write("d.ann", a, s"$b : label 1 : rect 0 0 1 1")))
  }

  @Test def mkNegAnnFileCmdDrawsRectsOffTheAnnotations(): Unit = {
    val (a, _) = imgs()
    run(MkNegAnnFileCmd.main, write("l.ann", s"$a : rect 0 0 10 10"), write("s.ann", s"$a : size 40 30 1"), path("n.ann"), "4")
    val rects = ImgFileSeq.loadAnnFile(path("n.ann")).head.toSeq
    assertEquals(4, rects.size)
    // the 4 negative rects copy the 10x10 size but must not touch the annotated rect.
    assertTrue(rects.forall(r => r.dim == (10, 10) && !r.javaRect.intersects(new java.awt.Rectangle(0, 0, 10, 10))))
  }

  @Test def annLabelCmdsLabelEachDirByItsPlace(): Unit = {
    val d = Seq("d0", "d1").map { n => val f = new File(dir, n); f.mkdir(); f.getPath }
    for (dd <- d; n <- Seq("x.tif", "y.tif")) IJ.saveAsTiff(ramp(4, 4, 1), new File(dd, n).getPath)
    // files are labelled by the position of their directory in the arguments, 0 for d0 and 1 for
    // d1.
    assertEquals(Seq("x.tif : label 0", "y.tif : label 0", "x.tif : label 1", "y.tif : label 1"),
      run(MkAnnLabelFromDirsCmd.main, d: _*).map(_.split("/").last))
    assertEquals(Seq(0, 1), run(MkAnnLabelFromDirsRndLimitNumCmd.main, Seq("1", "-") ++ d: _*).map(_.last.asDigit))
    run(MkAnnLabelFromDirsRndLimitNumSplitCmd.main, Seq("1", "0", "3", path("sel.ann"), path("rest.ann")) ++ d: _*)
    // both the selected and the remaining lists hold one file of each label.
    assertEquals((Seq('0', '1'), Seq('0', '1')), (read("sel.ann").map(_.last), read("rest.ann").map(_.last)))
  }

  @Test def splitterAndRectzCmdsWriteFiles(): Unit = {
    val (a, b) = imgs()
    val ann = write("l.ann", s"$a : label 0", s"$b : label 0", s"$a.x : label 1")
    AnnFileSplitterForCrossValidationCmd.main(Array(ann, "3", path("cv")))
    // with 3 lines and 3 folds, fold 0 trains on 2 lines and tests on 1.
    assertEquals(Seq(2, 1), Seq("train", "tst").map(t => UtilFile.file2lines(path(s"cv/OUT-3fold0-$t.ann")).size))
    val ann2 = write("z.ann", s"$b : rectz 1 1 1 4 4")
    assertEquals(Seq("# total 1 regions"), run(RectzToRectRgbTiffCmd.main, ann2, path("z"), path("z2.ann")))
    // the rectz region is cropped to z/b-1.tif, and the new ann line points at the crop with a
    // rect of the same size.
    assertEquals(Seq(path("z/b-1.tif") + " : rect 1 1 4 4"), read("z2.ann"))
    assertEquals(ImagePlus.COLOR_RGB, IJ.openImage(path("z/b-1.tif")).getType)
  }

  /**
   * the timeout ends the test if getNext keeps looping on the unreadable file.
   */
  @Test(timeout = 20000) def annFilesNextTurnsBackFromAnUnreadableLastFile(): Unit = {
    val (a, _) = imgs()
    val seq = new ImgFileSeq(Array(new ImgFile(a, null), new ImgFile(write("bad.xyz", "not an image"), null)))
    assertEquals(a, seq.getNext(1)._1.filename)
    // both calls return a.tif, since the bad second file cannot be opened.
    assertEquals(a, seq.getNext(1)._1.filename)
  }
}
