/*
 * These tests cover many filter plug-ins, among them the angle histogram, back-projection, corner
 * detectors, Hough transforms, morphology, snakes and SUSAN. Most run through IjRun.plugIn with
 * macro option strings on small rectangles, discs and ramps. Others call filter classes directly
 * to check rules such as a decomposition that reconstruction undoes, or mirror symmetry. Some
 * plug-ins report to ImageJ text windows or to the ROI Manager, which textOf and roiMgr read.
 * Tests that need a second image show it or add it to the batch-mode list, and close or remove it
 * afterwards.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus, ImageStack, WindowManager}
import ij.gui.{OvalRoi, PointRoi}
import ij.plugin.frame.RoiManager
import ij.process.{ByteProcessor, FloatProcessor, ImageProcessor}
import ij.text.TextWindow
import org.junit.Assert._
import org.junit.Test

class HubFiltersTest {
  import IjRun.imp
  /** w x h at bg, with the rectangle (x, y, rw, rh) at fg */
  private def rect(w: Int, h: Int, x: Int, y: Int, rw: Int, rh: Int, fg: Int = 200, bg: Int = 0) = {
    val ip = new ByteProcessor(w, h)
    ip.setValue(bg); ip.fill()
    // The ROI is reset after the second fill, so later fills and reads cover the whole image.
    ip.setRoi(x, y, rw, rh); ip.setValue(fg); ip.fill(); ip.resetRoi()
    ip
  }
  private def disc(size: Int, r: Int, fg: Int = 200) = {
    val ip = new ByteProcessor(size, size)
    ip.setValue(fg)
    // The oval of diameter 2r + 1 is centred on (size / 2, size / 2), and the rest stays 0.
    ip.fill(new OvalRoi(size / 2 - r, size / 2 - r, 2 * r + 1, 2 * r + 1))
    ip
  }
  private def argMax(ip: ImageProcessor) =
    (for (y <- 0 until ip.getHeight; x <- 0 until ip.getWidth) yield (x, y)).maxBy { case (x, y) => ip.getf(x, y) }
  private def count(ip: ImageProcessor)(p: Float => Boolean) = (0 until ip.getPixelCount).count(i => p(ip.getf(i)))
  /**
   * Fetches the text panel of the window with that title, which must be a TextWindow.
   */
  private def textOf(title: String) = WindowManager.getWindow(title).asInstanceOf[TextWindow].getTextPanel.getText
  /**
   * Reuses the open ROI Manager, or creates one when none exists.
   */
  private def roiMgr = Option(RoiManager.getInstance).getOrElse(new RoiManager)
  /**
   * True when the two points differ by at most d on both axes.
   */
  private def near(a: (Int, Int), b: (Int, Int), d: Int) = math.abs(a._1 - b._1) <= d && math.abs(a._2 - b._2) <= d

  // plug-in entries

  @Test def angleHistoFindsTheLineAngle(): Unit = {
    // A one-pixel row at y = 10 runs across the 21 x 21 image.
    val dst = IjRun.plugIn("LpxAngleHisto", imp(rect(21, 21, 0, 10, 21, 1)),
      "binwidth=90 step=1 radius=3 pregauss=0 postmedian=0").getStack
    assertEquals(2, dst.getSize)
    // A bin width of 90 gives two slices, one per bin, and the horizontal line's 200 falls wholly
    // into the first.
    assertEquals((200f, 0f), (dst.getProcessor(1).getf(10, 10), dst.getProcessor(2).getf(10, 10)))
  }

  @Test def backPrjPeaksAtTheCentre(): Unit = {
    val ip = new FloatProcessor(31, 31)
    // A single column of ones at x = 15, one per row.
    for (y <- 0 until 31) ip.setf(15, y, 1)
    val dst = IjRun.plugIn("LpxBackPrj", imp(ip), "step=6").getProcessor
    assertEquals((15, 15), argMax(dst))
    // Back-projecting the 31 ones of the column stacks them at the centre, giving about 31.
    assertEquals(31f, dst.getf(15, 15), 1f)
  }

  @Test def gradSq5GivesTheGradientAngle(): Unit = {
    val dst = IjRun.plugIn("LpxConvergence", imp(rect(11, 11, 0, 5, 11, 6)), "cvrgmode=gradSq5").getProcessor
    // Rows 5..10 are bright, so the gradient at row 5 points along +y, which is reported as -pi/2.
    assertEquals(-math.Pi / 2, dst.getf(5, 5), 1e-6)
    // The flat row 2 has no gradient and gives NaN.
    assertTrue(dst.getf(5, 2).isNaN)
  }

  @Test def fastFindsASpot(): Unit = {
    val dst = IjRun.plugIn("LpxCorner", imp(rect(21, 21, 10, 10, 1, 1)),
      "cornermode=fast thr(fast,susan)=25 nonmaxsuppress limitnum=-1 postdrawmax=0").getProcessor
    assertEquals((10, 10), argMax(dst))
    // Non-maximum suppression leaves exactly one non-zero pixel.
    assertEquals(1, count(dst)(_ > 0))
  }

  @Test def moravecFindsTheCornersOfASquare(): Unit = {
    val dst = IjRun.plugIn("LpxCorner", imp(rect(30, 30, 10, 10, 10, 10)),
      "cornermode=moravec nonmaxsuppress limitnum=-1 postdrawmax=0").getProcessor
    val found = for (y <- 0 until 30; x <- 0 until 30 if dst.getf(x, y) > 0) yield (x, y)
    // The square covers x, y = 10..19, so its corners are at 10 and 19.
    val corners = Seq((10, 10), (19, 10), (10, 19), (19, 19))
    // Every found point must lie within 1 of a corner, and every corner must have a found point
    // within 1.
    assertTrue(found.toString, found.forall(p => corners.exists(near(p, _, 1))) && corners.forall(c => found.exists(near(_, c, 1))))
  }

  @Test def polarSegFillsTheRing(): Unit = {
    val ip = disc(64, 16)
    // A disc of diameter 33 minus an inner oval of diameter 29 leaves a thin ring around (32, 32).
    ip.setValue(0); ip.fill(new OvalRoi(18, 18, 29, 29))
    val dst = IjRun.plugIn("LpxDynPrgSeg", imp(ip), "dpsmode=polar target=whole").getProcessor
    // target=whole fills the ring and its inside with 255, while the outside corner stays 0.
    assertEquals((255, 0), (dst.get(32, 32), dst.get(2, 2)))
  }

  @Test def fitCircleFindsTheCentre(): Unit = {
    val ip = new ByteProcessor(40, 40)
    // An oval 21 across at offset 10 has centre (20, 20) and radius 10.
    ip.setValue(255); ip.drawOval(10, 10, 21, 21)
    val file = File.createTempFile("circles", ".txt")
    val dst = IjRun.plugIn("LpxFitCircle", imp(ip), "fcmode=extract_ radiusmin=5 radiusmax=15 radiusbin=1 " +
      s"nrefpixsmin=40 target=center value=radius normalize=none save=${file.getPath}").getProcessor
    assertEquals((20, 20), argMax(dst))
    assertEquals(10f, dst.getf(20, 20), 0.5f)
    assertTrue(new String(Files.readAllBytes(file.toPath)).contains("20 20 0 10"))
  }

  @Test def fitCircleKeepsEachCircleOnItsSlice(): Unit = {
    // Slice 1 gets a circle of centre 20 and radius 15, and slice 2 a circle of centre 10 and
    // radius 4.
    val ips = Seq((20, 15), (10, 4)).map { case (c, r) =>
      val ip = new ByteProcessor(40, 40)
      ip.setValue(255); ip.drawOval(c - r, c - r, 2 * r + 1, 2 * r + 1); ip
    }
    val dst = IjRun.plugIn("LpxFitCircle", imp(ips: _*), "fcmode=extract_ radiusmin=3 radiusmax=16 radiusbin=1 nrefpixsmin=15 " +
      s"target=center value=nRefPixs normalize=none save=${File.createTempFile("circles", ".txt").getPath}").getStack
    // Each slice must peak at its own circle's centre, not at the other slice's.
    assertEquals(Seq((20, 20), (10, 10)), (1 to 2).map(z => argMax(dst.getProcessor(z))))
  }

  @Test def granulometryDensitiesAddUpToOne(): Unit = {
    // A 7 x 7 square of 100 on 30 x 30.
    IjRun.plugIn("LpxGranulometry", imp(rect(30, 30, 10, 10, 7, 7, 100)), "minradius=0 maxradius=6 step=1 stkglobal")
    // The first line is the header; column 1 is then read as the radius and column 2 as the
    // density.
    val rows = textOf("Granulometry").trim.split("\n").drop(1).map(_.split("\t"))
    // it ends once the opening leaves nothing
    assertEquals(Seq(0, 1, 2, 3, 4), rows.map(_(1).toFloat.toInt).toSeq)
    assertEquals(1.0, rows.map(_(2).toDouble).sum, 1e-6)
  }

  @Test def gvfPointsToTheLine(): Unit = {
    // A one-pixel column at x = 15 on 31 x 11.
    val dst = IjRun.plugIn("LpxGvf", imp(rect(31, 11, 15, 0, 1, 11)), "mu=0.2 iter=50").getStack
    val fx = dst.getProcessor(1)
    // The x component is positive left of the line and negative right of it, so the field points
    // towards the line from both sides.
    assertTrue(fx.getf(11, 5) > 0 && fx.getf(19, 5) < 0)
  }

  @Test def houghLineOfARowIsAtTheta0(): Unit = {
    val dst = IjRun.plugIn("LpxHough", imp(rect(40, 40, 0, 20, 40, 1)), "houghmode=lineTransform dtheta=2 drho=1").getProcessor
    // rho = x sin(theta) + y cos(theta): a row is at theta 0, rho its y
    assertEquals((90, (dst.getWidth / 2 + 20, 0)), (dst.getHeight, argMax(dst)))
  }

  @Test def hystSegGrowsFromTheSeed(): Unit = {
    val lo = rect(40, 20, 2, 2, 20, 10, 255)
    // lo holds a 20 x 10 block (200 pixels) at (2..21, 2..11) and a separate 5 x 5 block at
    // (30..34, 2..6).
    lo.setRoi(30, 2, 5, 5); lo.setValue(255); lo.fill(); lo.resetRoi()
    val hi = new ImagePlus("hi", rect(40, 20, 5, 5, 1, 1, 255))
    // The seed image is shown so that the "bin2=hi" option can find it by title.
    hi.show()
    try {
      val dst = IjRun.plugIn("LpxHystSeg", imp(lo), "bin2=hi bin2ishi").getProcessor
      // Growth from the seed (5, 5) fills only its own 200-pixel block; the separate block at (31,
      // 3) stays 0.
      assertEquals(200, count(dst)(_ == 255))
      assertEquals(0, dst.get(31, 3))
    } finally { hi.changes = false; hi.close() }
  }

  @Test def integSumsTheArea(): Unit = {
    val dst = IjRun.plugIn("LpxInteg", imp(rect(3, 2, 0, 0, 3, 2, 1)), "integmode=dir2").getProcessor
    // With all ones, dir2 gives running area sums: 1, 2, 3 along row 0 and 6 at (2, 1).
    assertEquals(Seq(1f, 2f, 3f, 6f), Seq((0, 0), (1, 0), (2, 0), (2, 1)).map { case (x, y) => dst.getf(x, y) })
  }

  @Test def monotonicNeverRisesAwayFromTheSeed(): Unit = {
    val ip = new ByteProcessor(3, 1, Array[Byte](100, 80, 90))
    val src = imp(ip)
    src.setRoi(new PointRoi(0, 0))
    val dst = IjRun.plugIn("LpxMonotonic", src, "connect4").getProcessor
    // Away from the seed at (0, 0), values may only fall, so 90 is capped to the 80 before it.
    assertEquals(Seq(100f, 80f, 80f), (0 until 3).map(dst.getf(_, 0)))
  }

  @Test def erodeByACircleLeavesTheCentre(): Unit = {
    val dst = IjRun.plugIn("LpxMorpho", imp(rect(11, 11, 4, 4, 3, 3)),
      "morphoop=erode structureelement=square structureelementradius=1").getProcessor
    // A 3 x 3 square at 4..6 eroded by a square of radius 1 keeps only its centre pixel.
    assertEquals(1, count(dst)(_ == 200))
    assertEquals(200, dst.get(5, 5))
  }

  @Test def morphoErMeasuresTheLabels(): Unit = {
    val ip = rect(40, 40, 5, 5, 10, 10, 2)
    // Label 2 is the 10 x 10 block at 5..14, and label 3 is the 8 x 8 block at (25..32, 20..27).
    ip.setRoi(25, 20, 8, 8); ip.setValue(3); ip.fill(); ip.resetRoi()
    IjRun.plugIn("LpxMorphoEr", imp(ip), "morphoermode=measure target=vivo mindistbranch=2")
    val Array(head, row) = textOf("MorphoEr").trim.split("\n").takeRight(2).map(_.split("\t"))
    val res = head.zip(row).toMap
    // The expected areas match the whole 40 x 40 image (1600), the 8 x 8 block of label 3 (64) and
    // the 10 x 10 block of label 2 (100).
    assertEquals((1600.0, 64.0, 100.0), (res("targetArea").toDouble, res("erBodyArea").toDouble, res("sheetArea").toDouble))
  }

  @Test def halfDecompAddsTheHalves(): Unit = {
    val dst = IjRun.plugIn("LpxPyramid", imp(rect(8, 8, 0, 0, 8, 8, 10)), "pyrmode=halfDecomp lv=-1").getProcessor
    // The 8 x 8 input plus a half-size part of 4 gives a width of 12 and keeps the height at 8.
    assertEquals((12, 8), (dst.getWidth, dst.getHeight))
    // The flat level 10 is expected both in the appended columns 8..11 and at (9, 1).
    assertEquals(Seq(10f, 10f, 10f), Seq((9, 1), (8, 4), (10, 4)).map { case (x, y) => dst.getf(x, y) })
  }

  @Test def rotFilterMeanOfARampIsTheRamp(): Unit = {
    val ip = new FloatProcessor(21, 21)
    for (y <- 0 until 21; x <- 0 until 21) ip.setf(x, y, x)
    val dst = IjRun.plugIn("LpxRotFilter", imp(ip), "deltaangle[degree]=45 radius[pix]=3 filterinmask=mean filterrot=max").getProcessor
    // On the ramp v = x, a mean over a mask centred on column 10 is 10 at every angle, so the
    // maximum is 10.
    assertEquals(10f, dst.getf(10, 10), 1e-3f)
  }

  @Test def separabilityIsHighOnASpot(): Unit = {
    // A disc of radius 2, with inner radius 2 and outer radius 5, so only the centre sees the full
    // contrast.
    val dst = IjRun.plugIn("LpxSeparability", imp(disc(31, 2)), "separabilitymode=filter radiusin=2 radiusout=5").getProcessor
    assertTrue(dst.getf(15, 15) > 0.3 && dst.getf(10, 15) < 0.1)
  }

  @Test def snakeWithoutForceShrinksToItsCentre(): Unit = {
    // Both field slices are zero, so no external force acts on the snake.
    val field = imp(new FloatProcessor(64, 64), new FloatProcessor(64, 64))
    field.setRoi(new OvalRoi(14, 14, 37, 37))
    roiMgr.reset()
    IjRun.plugIn("LpxSnake", field, "elasticity=0.5 rigidity=0 externalforceweight=1 resolution=1.5 maximumdistanceofstep=1")
    val rois = roiMgr.getRoisAsArray
    assertEquals(1, rois.length)
    val b = rois(0).getBounds
    // Elasticity alone must shrink the 37-wide oval to under 8 wide, centred within 2 of (32, 32).
    assertTrue(b.width < 8 && near((b.x + b.width / 2, b.y + b.height / 2), (32, 32), 2))
    roiMgr.reset()
  }

  @Test def snakeUsesTheElasticityGiven(): Unit = {
    val field = imp(new FloatProcessor(64, 64), new FloatProcessor(64, 64))
    field.setRoi(new OvalRoi(14, 14, 37, 37))
    roiMgr.reset()
    // without elasticity nor force it stays
    IjRun.plugIn("LpxSnake", field, "elasticity=0 rigidity=0 externalforceweight=1 resolution=1.5 maximumdistanceofstep=1")
    // With no elasticity and no force, the bounds stay wider than 30.
    assertTrue(roiMgr.getRoisAsArray()(0).getBounds.width > 30)
    roiMgr.reset()
  }

  @Test def surfDetectMarksTheBlob(): Unit = {
    val dst = IjRun.plugIn("LpxSurfLike", imp(disc(96, 5)), "surflikemode=detectWoAngle").getStack
    // The result is expected to have 4 slices, with slice 1 peaking on the blob.
    assertEquals(4, dst.getSize)
    assertTrue(near(argMax(dst.getProcessor(1)), (48, 48), 2))
  }

  @Test def susanEdgeIsOnTheStep(): Unit = {
    val dst = IjRun.plugIn("LpxSusan", imp(rect(20, 10, 10, 0, 10, 10)), "susanmode=edge thr=20 speed").getProcessor
    assertTrue(dst.getf(10, 5) > 0)
    // Far from the step, at (3, 5), the response is exactly 0.
    assertEquals(0f, dst.getf(3, 5), 0f)
  }

  @Test def waterShedIsOnTheRidge(): Unit = {
    val ip = new ByteProcessor(21, 11)
    // Values fall by 5 per column on both sides of column 10, so the ridge is that column.
    for (y <- 0 until 11; x <- 0 until 21) ip.set(x, y, 100 - 5 * math.abs(x - 10))
    val dst = IjRun.plugIn("LpxWaterShed", imp(ip), "connection=conn4").getProcessor
    // The watershed line lies on the ridge, and the basins on both sides are 0.
    assertEquals((255, 0, 0), (dst.get(10, 5), dst.get(5, 5), dst.get(15, 5)))
  }

  @Test def shiftDifOfAFlatImageIsTwiceItsLevel(): Unit = {
    val ip = rect(21, 21, 0, 0, 21, 21, 50)
    ip.set(10, 10, 150)
    val dst = IjRun.plugIn("LpxShiftDif", imp(ip), "radius=2 shift=2 skipzero").getProcessor
    // Away from the bright pixel, the flat level 50 gives 2 x 50 = 100.
    assertEquals(100f, dst.getf(3, 3), 1e-4f)
    assertTrue(dst.getf(10, 10) > 100)
  }

  @Test def shortestPathFollowsTheBrightRow(): Unit = {
    val dst = IjRun.plugIn("LpxShortestPath", imp(rect(20, 9, 0, 4, 20, 1, 200, 10)), "maxmove=1 alonghoriz").getProcessor
    // The path takes one pixel per column, 20 in all, along the bright row 4.
    assertEquals(20, count(dst)(_ == 255))
    assertEquals(255, dst.get(7, 4))
  }

  @Test def verticalShortestPathFollowsTheBrightColumn(): Unit = {
    val dst = IjRun.plugIn("LpxShortestPath", imp(rect(9, 20, 4, 0, 1, 20, 200, 10)), "maxmove=1").getProcessor
    // Without alonghoriz the path runs down the rows, so it takes every pixel of column 4.
    assertEquals((20, Seq.fill(20)(255)), (count(dst)(_ == 255), (0 until 20).map(dst.get(4, _))))
  }

  // command-line program

  @Test def monotonicCmdWritesTheImage(): Unit = {
    val dir = Files.createTempDirectory("mono").toFile
    val src = new File(dir, "a.tif").getPath
    IJ.saveAsTiff(new ImagePlus("a", new ByteProcessor(3, 1, Array[Byte](100, 80, 90))), src)
    val dst = new File(dir, "b.tif").getPath
    // The two trailing arguments are expected to seed at (0, 0), giving the same result as the
    // plug-in test.
    lpx.ijp.plg.monotonic.CmdTest.main(Array(src, dst, "0", "0"))
    val ip = IJ.openImage(dst).getProcessor
    assertEquals(Seq(100f, 80f, 80f), (0 until 3).map(ip.getf(_, 0)))
  }

  // rules

  @Test def laplReconstUndoesLaplDecomp(): Unit = {
    import lpx.ijp.plg.pyramid.Lapl
    val ip = new FloatProcessor(16, 12)
    for (y <- 0 until 12; x <- 0 until 16) ip.setf(x, y, (x * 7 + y * y) % 13)
    val (dec, lv) = Lapl.procStkDecomp(imp(ip).getStack, 2, 0.4)
    val rec = Lapl.procStkReconst(dec, lv).getProcessor(1)
    // Reconstruction must give back every input pixel within 1e-3.
    for (y <- 0 until 12; x <- 0 until 16) assertEquals(ip.getf(x, y), rec.getf(x, y), 1e-3f)
  }

  @Test def vfcPointsToTheEdge(): Unit = {
    val ist = new lpx.ijp.plg.vfc.Vfc(rect(31, 11, 15, 0, 1, 11), 8, 1.0).getIst()
    val (fx, fy) = (ist.getProcessor(1), ist.getProcessor(2))
    assertTrue(fx.getf(11, 5) > 0 && fx.getf(19, 5) < 0)
    // The field is expected to be purely horizontal on the line's row.
    assertEquals(0f, fy.getf(11, 5), 1e-4f)
    assertEquals(0f, fx.getf(2, 5), 0f) // beyond the capture range
  }

  @Test def vectFldDrawsEachVector(): Unit = {
    val fx = new FloatProcessor(9, 9)
    fx.setf(4, 4, 3)
    val dst = new lpx.ijp.plg.vect_fld.VectFld(4, 1.0).procStk(imp(fx, new FloatProcessor(9, 9)).getStack).getProcessor(1)
    // The vector of x length 3 from (4, 4) covers x = 4..7; x = 3 stays 0.
    assertEquals(Seq(0, 255, 255, 255, 255), (3 to 7).map(dst.get(_, 4)))
    // 12 is 9 + 3: the nine grid points at 0, 4 and 8 on both axes mark their own pixels, and the
    // one vector adds three more.
    assertEquals(9 + 3, count(dst)(_ == 255)) // the other grid points draw themselves only
  }

  @Test def susanDenoiseKeepsAFlatImage(): Unit = {
    val dst = lpx.ijp.plg.susan.Denoise(20, 2, 2).procSli(rect(12, 12, 0, 0, 12, 12, 77))
    // All 144 pixels of a flat 77 image must stay 77.
    assertEquals(12 * 12, count(dst)(_ == 77))
  }

  @Test(expected = classOf[IllegalArgumentException])
  def angleHistoNeedsTwoBins(): Unit = new lpx.ijp.plg.angle_histo.AngleHisto(150, 1, 3, 0, 0, false)

  @Test(expected = classOf[IllegalArgumentException])
  def vectFldNeedsTwoSlices(): Unit = new lpx.ijp.plg.vect_fld.VectFld(1, 1).procStk(imp(new FloatProcessor(3, 3)).getStack)

  @Test def gradSq5GivesPiForALeftwardGradient(): Unit = {
    val dst = IjRun.plugIn("LpxConvergence", imp(rect(11, 11, 0, 0, 5, 11)), "cvrgmode=gradSq5").getProcessor
    // The left five columns are bright, so the gradient at (5, 5) points along -x, which is
    // reported as pi.
    assertEquals(math.Pi, dst.getf(5, 5), 1e-6)
  }

  @Test def fastScoresOnlyTheRunOfTwelve(): Unit = {
    // centre 0 at (10, 10); circle points 0 and 2..13 at 200, so the run is 2..13 and point 0 is left out
    val ip = new ByteProcessor(21, 21)
    val circle = Seq((0, -3), (1, -3), (2, -2), (3, -1), (3, 0), (3, 1), (2, 2), (1, 3),
      (0, 3), (-1, 3), (-2, 2), (-3, 1), (-3, 0), (-3, -1), (-2, -2), (-1, -3))
    for (((dx, dy), i) <- circle.zipWithIndex if i != 1 && i < 14) ip.set(10 + dx, 10 + dy, 200)
    // The score is 12 x 200 = 2400. Point 0 is also bright, but it is not part of the contiguous
    // run, so it adds nothing.
    assertEquals(12 * 200f, new lpx.ijp.plg.corner.Fast(25).procSli(ip).getf(10, 10), 0f)
  }

  @Test def invHoughLineAtTheta90IsAColumn(): Unit = {
    // with dtheta 2, row 45 is theta 90, where rho = x: the column x = 20 of a 40x40 image
    val hough = new FloatProcessor(lpx.ijp.plg.hough.Common.ip2rhoRange(new FloatProcessor(40, 40), 1), 90)
    // Column width / 2 + 20 is rho 20.
    hough.setf(hough.getWidth / 2 + 20, 45, 1)
    val dst = new lpx.ijp.plg.hough.InvLineTransform(2, 1, 40, 40).procSli(hough)
    // The single vote at (theta 90, rho 20) must redraw the whole of column 20.
    assertEquals(Seq.fill(40)(1f), (0 until 40).map(dst.getf(20, _)))
  }

  @Test def circleTransformWithOneRadiusVotesTheWholeCircle(): Unit = {
    // the 12 pixels at distance exactly 5 from (20, 20), above and below it
    val ip = new ByteProcessor(41, 41)
    // The axis offsets repeat under the sign pairs, so the set is 4 + 8 = 12 distinct pixels.
    for ((dx, dy) <- Seq((5, 0), (0, 5), (3, 4), (4, 3)); sx <- Seq(-1, 1); sy <- Seq(-1, 1)) ip.set(20 + sx * dx, 20 + sy * dy, 1)
    val pa = lpx.ijp.plg.hough.PluginArgCircleTransform(0, 40, 1, 0, 40, 1, 5, 5, 1, 41, 41)
    val vote = new lpx.ijp.plg.hough.CircleTransform(pa).procSliToStk(ip, 0).getProcessor(1)
    // Every one of the 12 pixels must vote for the centre (20, 20).
    assertEquals((12, 12f), (count(ip)(_ != 0), vote.getf(20, 20))) // 7 with the upper centres alone
  }

  @Test def polarRowsStartAtTheStartRadius(): Unit = {
    val ip = new FloatProcessor(41, 41)
    for (y <- 0 until 41; x <- 0 until 41) ip.setf(x, y, x)
    // row 0 at theta 0 is startR = 10 right of the centre (20, 20)
    val dst = new lpx.ijp.plg.polar.Polar(10, 20, 1, 0, 360, 90, 41, 41).procSli(ip)
    // Down column 0, at theta 0, each row adds one pixel of radius: y = 10 reads x = 20 + 10 + 10
    // = 40.
    assertEquals((30f, 40f), (dst.getf(0, 0), dst.getf(0, 10)))
  }

  @Test def morphoErComplexityWithoutTubesIsTheSheets(): Unit = {
    IjRun.plugIn("LpxMorphoEr", imp(rect(40, 40, 5, 5, 10, 10, 2)), "morphoermode=measure target=vivo mindistbranch=2")
    val lines = textOf("MorphoEr").trim.split("\n").map(_.split("\t"))
    // The window is closed so that the next test that reads "MorphoEr" does not pick up these
    // lines.
    WindowManager.getWindow("MorphoEr").asInstanceOf[TextWindow].close()
    val res = lines.head.zip(lines.last).toMap
    // Only label 2 is present, so the ER complexity must equal the sheet complexity.
    assertEquals(res("sheetComplexity").toDouble, res("erComplexity").toDouble, 1e-9)
  }

  @Test def susanDenoiseWeighsEveryDirectionAlike(): Unit = {
    // a noisy image and its left-right mirror give mirrored results
    val rnd = new java.util.Random(1)
    val ip = new ByteProcessor(16, 16)
    // The seeded noise covers 100..119, well within the threshold of 20.
    for (i <- 0 until 16 * 16) ip.set(i, 100 + rnd.nextInt(20))
    val flipped = ip.duplicate(); flipped.flipHorizontal()
    val dst = lpx.ijp.plg.susan.Denoise(20, 2, 1).procSli(ip)
    val dstOfFlipped = lpx.ijp.plg.susan.Denoise(20, 2, 1).procSli(flipped)
    dstOfFlipped.flipHorizontal()
    // The mirrored result of the image must equal the result of the mirrored image, byte for byte.
    assertArrayEquals(dst.getPixels.asInstanceOf[Array[Byte]], dstOfFlipped.getPixels.asInstanceOf[Array[Byte]])
  }

  @Test def susanDenoiseTwoIterationsAreTwoRuns(): Unit = {
    // a dark image, so a zero border would pull the edge pixels down
    val rnd = new java.util.Random(2)
    val ip = new ByteProcessor(16, 16)
    // The values lie in 10..19.
    for (i <- 0 until 16 * 16) ip.set(i, 10 + rnd.nextInt(10))
    val twice = lpx.ijp.plg.susan.Denoise(20, 2, 2).procSli(ip)
    val runTwice = lpx.ijp.plg.susan.Denoise(20, 2, 1).procSli(lpx.ijp.plg.susan.Denoise(20, 2, 1).procSli(ip))
    // Two iterations must match two one-iteration runs exactly, byte for byte.
    assertArrayEquals(runTwice.getPixels.asInstanceOf[Array[Byte]], twice.getPixels.asInstanceOf[Array[Byte]])
  }

  @Test def rotFilterTakesAOneSliceMaskForEverySlice(): Unit = {
    val ip = new FloatProcessor(21, 21)
    for (y <- 0 until 21; x <- 0 until 21) ip.setf(x, y, x)
    val mask = new ImagePlus("mask", rect(21, 21, 0, 0, 21, 21, 255))
    // Batch mode lets the "maskimg=mask" option find the mask by its title.
    ij.`macro`.Interpreter.batchMode = true
    ij.`macro`.Interpreter.addBatchModeImage(mask)
    val dst = IjRun.plugIn("LpxRotFilter", imp(ip, ip.duplicate()),
      "deltaangle[degree]=45 radius[pix]=3 filterinmask=mean filterrot=max maskimg=mask").getStack
    // The mask is removed from the batch-mode list so later tests do not see it.
    ij.`macro`.Interpreter.removeBatchModeImage(mask)
    assertEquals(2, dst.getSize)
    // Slice 2 is also filtered under the one-slice mask, and the ramp mean at (10, 10) is 10.
    assertEquals(10f, dst.getProcessor(2).getf(10, 10), 1e-3f)
  }
}
