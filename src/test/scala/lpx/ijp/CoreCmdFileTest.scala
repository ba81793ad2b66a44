/*
 * Tests for programs of the core library that read or write image and text files, render PDF
 * pages, or open Swing and chart windows. Inputs are built on the fly with the CoreCmd helpers,
 * the blobs image, the ramp strip and pdf. Results are read back from the files a program wrote or
 * from its captured stdout. Programs that write OUT* files into the working directory run inside
 * cleaning, and programs ending with System.exit run in a child JVM through child.
 */
package lpx.ijp

import java.awt.{Container, Window}
import java.io.File
import java.nio.file.Files
import javax.swing.{JButton, JDialog, JLabel, SwingUtilities}

import ij.{IJ, ImagePlus}
import ij.process.{ColorProcessor, FloatProcessor}
import lpx.ijp.CoreCmd._
import lpx.ijp.lib._
import org.apache.pdfbox.pdmodel.{PDDocument, PDPage, PDPageContentStream}
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.jfree.chart.ChartFrame
import org.junit.Assert._
import org.junit.Test

/** the programs that read or write files and images, or open windows */
class CoreCmdFileTest {
  /**
   * getFloatArray is indexed [x][y], so the flattened sequence runs column by column; two images
   * compare pixel for pixel either way.
   */
  private def pixels(f: String): Seq[Float] = IJ.openImage(f).getProcessor.getFloatArray.flatten.toSeq

  /**
   * This makes a 16x12 black image with a three-pixel group at (3,4), (4,4), (4,5) and a two-pixel
   * group at (10,8), (11,8), saves it as b.tif in dir, and returns the path.
   */
  private def blobs(dir: File): String = {
    val imp = IJ.createImage("b", "8-bit black", 16, 12, 1)
    for ((x, y) <- Seq((3, 4), (4, 4), (4, 5), (10, 8), (11, 8))) imp.getProcessor.set(x, y, 255)
    tif(imp, new File(dir, "b.tif"))
  }

  @Test def bigImagePlacesCopiesAndRoundTrips(): Unit = cleaning {
    val out = lines { BigImageTestCmd.main(Array("40", "30", "16", "12", "100", "100", blobs(tmpDir()))) }
    // Offsets step by 16 in x and 12 in y across the 40x30 area, so nine positions print: x 0, 16,
    // 32 for each y 0, 12, 24.
    assertEquals(for (y <- Seq(0, 12, 24); x <- Seq(0, 16, 32)) yield s"$x $y", out.toSeq)
    val ip = IJ.openImage("OUT-0000.tif").getProcessor
    // OUT-0000 must be 40x30, keep the blob pixel at (3,4) and hold -1 at (0,0).
    assertEquals((40, 30, 255f, -1f), (ip.getWidth, ip.getHeight, ip.getf(3, 4), ip.getf(0, 0)))
    assertEquals(63f, IJ.openImage("OUT-0001.tif").getProcessor.getf(1, 2), 0)
    // Both split copies must equal OUT-0000 pixel for pixel.
    assertEquals(pixels("OUT-0000.tif"), pixels("OUT-splitted-0000-0000.tif"))
    assertEquals(pixels("OUT-0000.tif"), pixels("OUT2-splitted-0000-0000.tif"))
  }

  @Test def eigenOfTheMatrixInATiff(): Unit = {
    // [[7 1 2] [1 7 1] [2 1 7]] and the two coordinate columns; the diagonal is taken as 0
    val fp = new FloatProcessor(5, 3)
    // Column 3 holds the row index and column 4 the constant 1; these are the two coordinate
    // columns.
    for (i <- 0 until 3) { fp.setf(i, i, 7); fp.setf(3, i, i); fp.setf(4, i, 1) }
    for ((x, y, v) <- Seq((0, 1, 1), (1, 2, 1), (0, 2, 2))) { fp.setf(x, y, v); fp.setf(y, x, v) }
    val out = lines { EigenFromTiffCmd.main(Array("3", "colt", tif(new ImagePlus("m", fp), tmpFile(".tif")))) }
    val r3 = math.sqrt(3)
    // With the diagonal taken as 0, the eigenvalues are 1 + √3, -2 and 1 - √3. Each line is an
    // eigenvalue followed by its eigenvector with the first entry scaled to 1; for -2, A(1,0,-1) =
    // (-2,0,2).
    assertArrayEquals(Array(1 + r3, 1, r3 - 1, 1, -2, 1, 0, -1, 1 - r3, 1, -1 - r3, 1), out.flatMap(nums), 1e-9)
  }

  @Test def fft1dPowerOfARamp(): Unit = cleaning {
    Fft1dObj.main(Array(tif(IJ.createImage("r", "8-bit ramp", 8, 1, 1), tmpFile(".tif"))))
    // The ramp is 0, 32, ..., 224, which sums to 896 for the DC power. For k > 0 the DFT of 32n
    // over 8 points has magnitude 32 * 8 / (2 sin(πk/8)). zip checks only these first four bins.
    val power = 896.0 * 896 +: (1 until 4).map(k => math.pow(256 / (2 * math.sin(math.Pi * k / 8)), 2))
    for ((p, q) <- power.zip(pixels("OUT-power.tif"))) assertEquals(p, q, p * 1e-5)
  }

  @Test def fft2dPowerOfACosine(): Unit = cleaning {
    val fp = new FloatProcessor(8, 4)
    for (y <- 0 until 4; x <- 0 until 8) fp.setf(x, y, 1 + math.cos(2 * math.Pi * x / 4).toFloat)
    Fft2dObj.main(Array(tif(new ImagePlus("c", fp), tmpFile(".tif"))))
    val ip = IJ.openImage("OUT.tif").getProcessor
    // Every row sums to 8, so the DC term is the pixel sum 32 with power 1024 at the centre (4,2).
    // The cosine gives 32/2 = 16 at x offsets ±2, power 256 each, and the absolute sum 1536 leaves
    // every other cell zero.
    assertEquals((1024f, 256f, 256f), (ip.getf(4, 2), ip.getf(2, 2), ip.getf(6, 2)))
    assertEquals(1536.0, pixels("OUT.tif").map(_.abs).sum, 1e-2)
  }

  @Test def blobFromASeedInAChildJvm(): Unit = {
    // the program ends with System.exit
    val dir = tmpDir()
    // The child runs in dir, so OUT.tif lands there. The seed (4,5) lies in the three-pixel group.
    val (rc, out, _) = child(dir, "lpx.ijp.lib.PixGrpGetBlobFromXyTestCmd", blobs(dir), "4", "5")
    assertEquals(0, rc)
    assertTrue(out, out.contains("[PixGrp] size: 3 xsMin: 3 xsMax: 4 ysMax: 5"))
    val ip = IJ.openImage(new File(dir, "OUT.tif").getPath).getProcessor
    // Only that group's three pixels may be 255; the two-pixel group at (10,8) must be absent.
    assertEquals((255, 255, 255, 0, 3), (ip.get(3, 4), ip.get(4, 4), ip.get(4, 5), ip.get(10, 8), (0 until 16 * 12).count(ip.get(_) == 255)))
  }

  @Test def blobsInAChildJvm(): Unit = {
    val dir = tmpDir()
    val src = blobs(dir)
    val (rc, out, _) = child(dir, "lpx.ijp.lib.PixGrpGetBlobsTestCmd", src)
    assertEquals(0, rc)
    // Both groups must be reported, size 3 before size 2, and the written OUT.tif must equal the
    // input.
    assertEquals(Seq("size: 3 xsMin: 3", "size: 2 xsMin: 10"), """size: \d+ xsMin: \d+""".r.findAllIn(out).toSeq)
    assertEquals(pixels(src), pixels(new File(dir, "OUT.tif").getPath))
  }

  /**
   * Each line must print between < and > with its outer blanks trimmed; the empty line prints as
   * <>, and the last line is read even without a trailing newline.
   */
  @Test def readerPrintsTrimmedLines(): Unit = {
    val f = write(tmpFile(".txt"), "  a b ", "c", "", "last")
    assertEquals(Seq("<a b>", "<c>", "<>", "<last>"), lines { UtilFileBufferedReaderTestCmd.main(Array(f)) }.toSeq)
  }

  /**
   * String.valueOf prints null when ImageJ has no plugins directory.
   */
  @Test def curDirIsTheWorkingDirectory(): Unit =
    assertEquals(Seq(System.getProperty("user.dir"), String.valueOf(IJ.getDir("plugins"))), lines { UtilFileCurDir.main(Array()) }.toSeq)

  /**
   * Only the file is reported, not the directory sub, with canonical paths. a.txt must stay in src
   * at length 0 while dst holds only a.txt with its content.
   */
  @Test def moveLeavesEmptyFilesBehind(): Unit = {
    val (src, dst) = (tmpDir(), new File(tmpDir(), "dst"))
    write(new File(src, "a.txt"), "A")
    new File(src, "sub").mkdir()
    val out = lines { UtilFileMoveButOrgFilenameIsLeave.main(Array(src.getPath, dst.getPath)) }
    assertEquals(Seq(s"move ${src.getCanonicalPath}/a.txt -> ${dst.getCanonicalPath}/a.txt"), out.toSeq)
    assertEquals(("A", 0L, Seq("a.txt")), (UtilFile.file2string(dst + "/a.txt"), new File(src, "a.txt").length, dst.list.toSeq))
  }

  /**
   * The two files in one directory must share one 4-digit prefix; the subdirectory gets a 4-digit
   * prefix of its own, and all three files are counted.
   */
  @Test def prependsOneRandomPrefixPerDir(): Unit = {
    val dir = tmpDir()
    new File(dir, "sub").mkdir()
    for (f <- Seq("a.txt", "b.txt", "sub/c.txt")) write(new File(dir, f), f)
    assertEquals("3 file(s) renamed.", lines { UtilFilePrependRandomStrToFilenameInDir.main(Array("4", "digit", dir.getPath)) }.mkString)
    val Array(a, b) = dir.list.filter(_.endsWith(".txt")).sorted
    assertTrue(a + " " + b, a.matches("""\d{4}a\.txt""") && b == a.take(4) + "b.txt")
    assertTrue(new File(dir, "sub").list.head.matches("""\d{4}c\.txt"""))
  }

  /**
   * Only 1234a.txt carries a 4-digit prefix to drop; xy.txt keeps its name.
   */
  @Test def cancelDropsThePrefix(): Unit = {
    val dir = tmpDir()
    for (f <- Seq("1234a.txt", "xy.txt")) write(new File(dir, f), f)
    assertEquals("1 file(s) renamed.", lines { UtilFilePrependRandomStrToFilenameInDirCancel.main(Array("4", dir.getPath)) }.mkString)
    assertEquals(Seq("a.txt", "xy.txt"), dir.list.sorted.toSeq)
  }

  /**
   * The files are written b then a, so the a-then-b output shows the listing is sorted.
   */
  @Test def dir2filesListsSortedAbsolutePaths(): Unit = {
    val dir = tmpDir()
    for (f <- Seq("b.txt", "a.txt")) write(new File(dir, f), f)
    val out = lines { UtilFileTestCmdDir2Files.main(Array(dir.getPath)) }
    assertEquals(Seq("a.txt", "b.txt").map(new File(dir, _).getAbsolutePath), out.toSeq)
  }

  /**
   * cleaning removes both OUT files afterwards. The short 0x1234 written little-endian must come
   * out as 0x34 then 0x12.
   */
  @Test def writesBytesLowByteFirst(): Unit = cleaning {
    UtilFileTestCmdWriteBytes.main(Array())
    assertEquals(Seq(1, 2, 3, 4), Files.readAllBytes(new File("OUT-1234").toPath).toSeq.map(_.toInt))
    assertEquals(Seq(0x34, 0x12), Files.readAllBytes(new File("OUT-short-little-endian").toPath).toSeq.map(_.toInt))
  }

  /** a PDF whose pages have these widths (points), 30 high, a red 10x10 square at the bottom left */
  private def pdf(widths: Int*): String = {
    val (doc, f) = (new PDDocument, tmpFile(".pdf"))
    for (w <- widths) {
      val page = new PDPage(new PDRectangle(w, 30))
      doc.addPage(page)
      val cs = new PDPageContentStream(doc, page)
      // PDF coordinates start at the bottom left, so the square covers the lowest 10 points of
      // each page.
      cs.setNonStrokingColor(java.awt.Color.RED); cs.addRect(0, 0, 10, 10); cs.fill(); cs.close()
    }
    doc.save(f); doc.close()
    f.getPath
  }

  /**
   * The stack must be as wide as the widest page (40), with one slice per page. (2,27) lies in the
   * red square on both slices. (30,5) lies beyond the 20-point page, so it must be white on slice
   * 2, and it is white on slice 1 because the square does not reach it.
   */
  @Test def openPdfRendersEveryPageToASlice(): Unit = {
    val dst = new File(tmpDir(), "p.tif").getPath
    UtilImgOpenPdfTestCmd.main(Array(pdf(40, 20), dst))
    val st = IJ.openImage(dst).getStack
    assertEquals((40, 30, 2), (st.getWidth, st.getHeight, st.getSize))
    def rgb(z: Int, x: Int, y: Int) = st.getProcessor(z).getPixel(x, y) & 0xffffff
    // the narrow page is padded with white
    assertEquals(Seq(0xff0000, 0xffffff, 0xff0000, 0xffffff), Seq(rgb(1, 2, 27), rgb(1, 30, 5), rgb(2, 2, 27), rgb(2, 30, 5)))
  }

  /**
   * Opening a one-page PDF must print nothing to stdout.
   */
  @Test def pdfOpensWithoutComplaint(): Unit =
    assertEquals("", IjRun.stdout { UtilImgTestCmd.main(Array(pdf(40))) })

  /**
   * The 8x1 8-bit ramp holds 0, 32, ..., 224.
   */
  private def ramp(dir: File) = tif(IJ.createImage("r", "8-bit ramp", 8, 1, 1), new File(dir, "r.tif"))

  /**
   * Invert maps 32x to 255 - 32x, and adding 3 gives 226, 194, ... down to 34. 255 + 3 stays at
   * 255 because 8-bit values clamp.
   */
  @Test def macrosRunInTurn(): Unit = {
    val dir = tmpDir()
    UtilImgRunMacrosCmd.main(Array(ramp(dir), dir + "/d.tif", dir.getPath, "run(\"Invert\");", "run(\"Add...\", \"value=3\");"))
    assertEquals(Seq(255, 226, 194, 162, 130, 98, 66, 34), pixels(dir + "/d.tif").map(_.toInt))
  }

  /**
   * Invert runs with empty options and then Subtract... 100: 255 gives 155, 223 gives 123, and
   * values below 100 clamp to 0.
   */
  @Test def pluginsRunWithTheirOptions(): Unit = {
    val dir = tmpDir()
    UtilImgRunPluginsCmd.main(Array(ramp(dir), dir + "/d.tif", dir.getPath, "Invert", "", "Subtract...", "value=100"))
    assertEquals(Seq(155, 123, 91, 59, 27, 0, 0, 0), pixels(dir + "/d.tif").map(_.toInt))
  }

  @Test def chartShowsBothSeries(): Unit = {
    UtilJFChartCmd.main(Array())
    // main keeps no handle to its window, so the frame is found among all frames by title and
    // disposed at the end so it does not outlive the test.
    val frame = java.awt.Frame.getFrames.collect { case f: ChartFrame if f.getTitle == "winTitle" && f.isShowing => f }.head
    val chart = frame.getChartPanel.getChart
    val data = chart.getXYPlot.getDataset
    assertEquals(("plotTitle", 2, "s1", 16.0), (chart.getTitle.getText, data.getSeriesCount, data.getSeriesKey(1), data.getYValue(1, 2)))
    assertNotNull(chart.getLegend)
    frame.dispose()
  }

  @Test def aboutDialogShowsItsMessageUntilOk(): Unit = {
    // main blocks until the dialog is closed, so it runs on its own thread while the test polls
    // for up to 10 s for a showing JDialog titled title.
    val main = new Thread(new Runnable { def run(): Unit = AboutDialogTestCmd.main(Array()) })
    main.start()
    def find = Window.getWindows.collectFirst { case d: JDialog if d.getTitle == "title" && d.isShowing => d }
    val t0 = System.currentTimeMillis
    while (find.isEmpty && System.currentTimeMillis - t0 < 10000) Thread.sleep(50)
    // Walks the component tree depth first. Every component inside a Swing content pane extends
    // Container, so the cast holds.
    def all(c: Container): Seq[java.awt.Component] = c.getComponents.toSeq.flatMap { k => k +: all(k.asInstanceOf[Container]) }
    val comps = all(find.get.getContentPane)
    assertEquals(Seq("message"), comps.collect { case l: JLabel => l.getText })
    // The click runs on the event thread through invokeAndWait, after which main must end within
    // 10 s.
    SwingUtilities.invokeAndWait(new Runnable { def run(): Unit = comps.collect { case b: JButton => b.doClick() } })
    main.join(10000)
    assertFalse("still waiting after OK", main.isAlive)
  }

  /**
   * Slice z of the 8x6x3 ramp has 32 * column + z. The list file has a # line and then the stack
   * path.
   */
  @Test def cropTakesEveryOtherVoxelOfTheListedFiles(): Unit = {
    val dir = tmpDir()
    val imp = IJ.createImage("s", "8-bit ramp", 8, 6, 3)
    for (z <- 1 to 3) imp.getStack.getProcessor(z).add(z)
    val list = write(new File(dir, "list.txt"), "# stacks", tif(imp, new File(dir, "s.tif")))
    lpx.ijp.plg.crop.Cmd.main(Array("1", "1", "0", "5", "4", "2", "2", "1", "2", list, dir + "/out"))
    val st = IJ.openImage(dir + "/out/s.tif").getStack
    assertEquals((3, 4, 2), (st.getWidth, st.getHeight, st.getSize))
    // 32(1 + 2x) + 1 + 2z is the ramp at source column 1 + 2x plus the offset of 1-based source
    // slice 1 + 2z, so x and z advance by two in the source.
    for (z <- 0 until 2; y <- 0 until 4; x <- 0 until 3) assertEquals(32 * (1 + 2 * x) + 1 + 2 * z, st.getProcessor(z + 1).get(x, y))
  }

  @Test def stkJoinPutsStacksSideBySide(): Unit = {
    val dir = tmpDir()
    val a = tif(IJ.createImage("a", "8-bit ramp", 8, 6, 2), new File(dir, "a.tif"))
    val b = tif(IJ.createImage("b", "8-bit white", 4, 6, 2), new File(dir, "b.tif"))
    lpx.ijp.plg.stk_join.CmdStkJoin.main(Array("x", dir + "/j.tif", a, b))
    val st = IJ.openImage(dir + "/j.tif").getStack
    assertEquals((12, 6, 2), (st.getWidth, st.getHeight, st.getSize))
    // Row 5 of slice 2 must read the ramp 0..224 of a, followed by four 255s from the white b.
    assertEquals(Seq(0, 32, 64, 96, 128, 160, 192, 224, 255, 255, 255, 255), (0 until 12).map(st.getProcessor(2).get(_, 5)))
  }

  /**
   * This runs in a child JVM because the exit status is checked. Without arguments, the program
   * must exit with 1 and print its usage to stderr.
   */
  @Test def wrongArgumentsPrintTheUsage(): Unit = {
    val (rc, _, err) = child(tmpDir(), "lpx.ijp.lib.UtilNumRangeTest")
    assertEquals(1, rc)
    assertTrue(err, err.startsWith("usage: lpx.ijp.lib.UtilNumRangeTest <numPtsRange("))
  }
}
