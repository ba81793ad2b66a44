/*
 * Each test builds a small image, mostly the 8-bit ramp made by ij.IJ.createImage. It then either
 * passes the image and a macro-style option string to IjRun.plugIn or calls a library routine
 * directly. Finally it checks sizes and chosen pixel values against numbers traced by hand. The
 * only shared state is ImageJ's batch-mode image list, which the stack-join test fills so that an
 * option can name the second image by its title.
 */
package lpx.ijp

import ij.{IJ, ImagePlus}
import ij.process.{ByteProcessor, ColorProcessor, FloatProcessor, ShortProcessor}
import lpx.ijp.lib.{ImgBase, PixGrp, UtilImg}
import org.junit.Assert._
import org.junit.Test

class CoreTest {
  /**
   * The w x h x d stack uses ImageJ's "8-bit ramp" fill, so values change with x and neighbouring
   * columns can be told apart.
   */
  private def ramp(w: Int, h: Int, d: Int): ImagePlus = IJ.createImage("src", "8-bit ramp", w, h, d)

  @Test def padMirrorsTheBorder(): Unit = {
    val src = ramp(64, 48, 3)
    val dst = IjRun.plugIn("Lpx_Pad", src, "filler=mirror padx=5 pady=7 value=0 valuer=0 valueg=0 valueb=0 padz=1")
    // The width is 64 + 2 x 5 = 74 and the height is 48 + 2 x 7 = 62, while the slice count is
    // expected to stay 3.
    assertEquals((74, 62, 3), (dst.getWidth, dst.getHeight, dst.getStackSize))
    // the reflection skips the edge pixel: 0123 -> 210123
    val (ipS, ipD) = (src.getProcessor, dst.getProcessor)
    // Source (0, 0) lands at the pad offset (5, 7), and each step left in the destination reads
    // one column further right in the source.
    assertEquals(ipS.get(0, 0), ipD.get(5, 7))
    assertEquals(ipS.get(1, 0), ipD.get(4, 7))
    assertEquals(ipS.get(2, 0), ipD.get(3, 7))
  }

  @Test def cropTakesTheRegionAndStep(): Unit = {
    val src = ramp(64, 48, 4)
    val dst = IjRun.plugIn("Lpx_Crop", src, "x0=10 y0=5 z0=1 x1=29 y1=14 z1=3 dx=2 dy=1 dz=2")
    // Columns 10..29 in steps of 2 give 10 columns, rows 5..14 give 10 rows, and slices 1..3 in
    // steps of 2 keep slices 1 and 3.
    assertEquals((10, 10, 2), (dst.getWidth, dst.getHeight, dst.getStackSize))
    // Destination column 1 comes from source column 10 + 1 x 2 = 12.
    assertEquals(src.getProcessor.get(12, 5), dst.getProcessor.get(1, 0))
  }

  @Test def cropWrapsNegativeStartAndReversesStep(): Unit = {
    val src = ramp(64, 48, 1)
    // x0 = -1 is the last column; x1 < x0 walks backwards
    val dst = IjRun.plugIn("Lpx_Crop", src, "x0=-1 y0=0 z0=0 x1=60 y1=0 z1=0 dx=1 dy=1 dz=1")
    // -1 wraps to column 63, and walking back to 60 inclusive gives 63, 62, 61, 60, which is four
    // columns.
    assertEquals(4, dst.getWidth)
    assertEquals(src.getProcessor.get(63, 0), dst.getProcessor.get(0, 0))
    assertEquals(src.getProcessor.get(60, 0), dst.getProcessor.get(3, 0))
  }

  @Test def stkJoinAppendsTheChosenImage(): Unit = {
    val a = ramp(8, 6, 2)
    val b = IJ.createImage("other", "8-bit white", 8, 6, 3)
    // Both images go into the batch-mode list, so "imgfortwomode=other" can find b by its title.
    ij.`macro`.Interpreter.addBatchModeImage(b)
    ij.`macro`.Interpreter.addBatchModeImage(a)
    val dst = IjRun.plugIn("Lpx_StkJoin", a, "mode=two imgfortwomode=other axis=z")
    // a's 2 slices plus b's 3 slices make 5, and slice 3 is b's first slice, which is white (255).
    assertEquals(5, dst.getStackSize)
    assertEquals(255, dst.getStack.getProcessor(3).get(0, 0))
  }

  @Test def splineSlopeAtTheLastKnotIsTheLastIntervals(): Unit = {
    val last = CoreCmd.nums(CoreCmd.lines(lpx.ijp.lib.InterpolateSplineTestCmd.main(Array())).last)
    // the last interval, 4 to 5, is 2 - 1.9286 t + c t^2 - (c / 3) t^3, c = -0.1071 (natural end)
    assertEquals(Seq(5.0, 0.0), last.take(2).toSeq)
    // The slope of the cubic at t = 1 is -1.9286 + 2c - c = -1.9286 + c, which with c = -0.1071
    // gives about -2.0357.
    assertEquals(-1.9286 - 0.1071, last(2), 1e-3)
  }

  @Test def swapAxisYzTurnsSlicesIntoRows(): Unit = {
    val src = ramp(8, 6, 3)
    // Pixel (1, 2) of slices 1..3 is marked with 10, 20 and 30 so that the swap can be traced.
    for (z <- 1 to 3) src.getStack.getProcessor(z).set(1, 2, 10 * z)
    val dst = IjRun.plugIn("Lpx_SwapAxis", src, "method=yz")
    // The yz swap turns the 3 slices into the height and the 6 rows into the slice count.
    assertEquals((8, 3, 6), (dst.getWidth, dst.getHeight, dst.getStackSize))
    // The 20 from slice 2, row 2 is expected in output slice 3 (row index 2 + 1) at row 1 (slice
    // index 2 - 1).
    assertEquals(20, dst.getStack.getProcessor(3).get(1, 1))
  }

  @Test def cropLeavesTheColumnsLeftOfTheImageEmpty(): Unit =
    for (ip <- Seq(new ByteProcessor(3, 2), new ShortProcessor(3, 2), new FloatProcessor(3, 2), new ColorProcessor(3, 2))) {
      // set(i, v) uses the linear index, so row 0 gets 10..12 and row 1 gets 13..15.
      for (i <- 0 until 6) ip.set(i, 10 + i)
      // x0 = -2: the two columns left of the image stay 0, not the end of the row above
      val dst = ImgBase(ip).crop(ip, -2, 0, 4, 2, false)
      // The same expectation is checked for each of the byte, short, float and colour processors,
      // and the class name labels any failure.
      assertEquals(ip.getClass.getSimpleName, Seq(0, 0, 13, 14), (0 until 4).map(dst.get(_, 1)))
    }

  @Test def connectedForeachFollowsTheSeedValueOfAFloatImage(): Unit = {
    var xs = Seq[Int]()
    // The 4-connected walk from (0, 0) with value 2.5 takes pixel 1, stops at pixel 2 (1.0), and
    // so never reaches pixel 3, although it is also 2.5.
    UtilImg.connectedForeach4(new FloatProcessor(4, 1, Array(2.5f, 2.5f, 1f, 2.5f)), 0, 0) { (x, _) => xs :+= x }
    assertEquals(Seq(0, 1), xs.sorted)
  }

  @Test def intensityFeaturesCountOnlyThePixelsInTheImage(): Unit = {
    // The group lists x = 0, 1, 2 on row 0 of a 2 x 1 image, so x = 2 is outside it; the size is 2
    // and the mean is (4 + 8) / 2 = 6.
    val f = PixGrp(Array(0, 1, 2), Array(0, 0, 0)).getIntensityFeatures(new FloatProcessor(2, 1, Array(4f, 8f)))
    assertEquals((2, 6.0), (f.size, f.mean))
  }
}
