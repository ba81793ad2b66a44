/*
 * Tests for the command-line programs of measure, texture_hlac and texture_lbp on tiny images: a
 * scatter plot, the HLAC mask-pattern listing, and LBP images, timing and histograms. spot writes
 * a 9x9 tiff with one bright pixel in the middle, ring reads back the 3x3 block around it, and
 * zerosOutsideRing checks that nothing beyond that block was set. The expected values follow from
 * the single spot: only its eight neighbours and itself can differ from 0.
 */
package lpx.ijp

import ij.{IJ, ImagePlus}
import ij.process.{ByteProcessor, FloatProcessor}
import lpx.ijp.CoreCmd._
import lpx.ijp.plg.measure.ScatterPlot2dGeneratorCmd
import lpx.ijp.plg.texture_hlac.MaskPatternTestCmd
import lpx.ijp.plg.texture_lbp.{ImgToImgBenchCmd, ImgToImgCmd, ImgToTsvCmd}
import org.junit.Assert._
import org.junit.Test

/** the command-line programs of measure, texture_hlac and texture_lbp */
class TexturesCmdTest {
  /** 9x9 at 100 with one 200 in the middle, as a tiff */
  private def spot(): String = {
    val ip = new ByteProcessor(9, 9)
    ip.setValue(100); ip.fill()
    ip.set(4, 4, 200)
    tif(new ImagePlus("s", ip), tmpFile(".tif"))
  }
  private def ring(f: String): Seq[Float] = {
    val ip = IJ.openImage(f).getProcessor
    // the 3x3 block centred on (4,4), read row by row from the top left.
    for (y <- 3 to 5; x <- 3 to 5) yield ip.getf(x, y)
  }
  private def zerosOutsideRing(f: String): Boolean = {
    val ip = IJ.openImage(f).getProcessor
    (for (y <- 0 until 9; x <- 0 until 9 if (x - 4).abs > 1 || (y - 4).abs > 1) yield ip.getf(x, y)).forall(_ == 0)
  }

  @Test def scatterPlotDrawsTheValueOfTheLastRowAtEachPoint(): Unit = {
    val fp = new FloatProcessor(3, 3)
    // row 0 gives the x coordinates 0, 5, 10, row 1 the y coordinates 0, 10, 10, and row 2 the
    // values 7, 8, 9.
    for ((row, y) <- Seq(Seq(0, 5, 10), Seq(0, 10, 10), Seq(7, 8, 9)).zipWithIndex; (v, x) <- row.zipWithIndex) fp.setf(x, y, v)
    val dst = tmpFile(".tif").getPath
    ScatterPlot2dGeneratorCmd.main(Array(tif(new ImagePlus("p", fp), tmpFile(".tif")), "10", "10", "0", "1", "-1", "-1", dst))
    val ip = IJ.openImage(dst).getProcessor
    assertEquals((10, 10), (ip.getWidth, ip.getHeight))
    // the points (0,0), (5,10) and (10,10) land at (0,0), (5,9) and (9,9) with their values, while
    // (9,0) keeps the background -1.
    assertEquals((7f, 8f, 9f, -1f), (ip.getf(0, 0), ip.getf(5, 9), ip.getf(9, 9), ip.getf(9, 0)))
    // 100 pixels minus the 3 points leaves 97 at -1.
    assertEquals(97, ip.getFloatArray.flatten.count(_ == -1f))
  }

  @Test def maskPatternsArePrintedWithTheirOrders(): Unit = {
    val out = lines { MaskPatternTestCmd.main(Array()) }
    // each pattern takes 8 lines: 3 grid rows, 3 order counts, the flattened array and a blank
    // line. The first pattern is the centre pixel alone.
    assertEquals(Seq("0 0 0", "0 1 0", "0 0 0", "# totalOrders: 1", "# positionalOrders: 1",
      "# repetitionReferences: 0", "# arr: 0-0-0-0-1-0-0-0-0", ""), out.take(8).toSeq)
    val blocks = out.grouped(8).toSeq
    assertEquals(306, blocks.size)
    // in every block, totalOrders equals the sum of the grid's digits.
    for (b <- blocks) assertEquals(b.mkString("\n"), "# totalOrders: " + b.take(3).flatMap(nums).sum.toInt, b(3))
  }

  @Test def lbpImageByMedianCentreMarksTheNeighboursOfASpot(): Unit = {
    val dst = tmpFile(".tif").getPath
    ImgToImgCmd.main(Array(spot(), dst, "LBP~med var"))
    // each neighbour sees the spot in a different direction, so each gets a different single bit.
    // The spot lies to the lower right of (3,3), which gets 16, and to the upper left of (5,5),
    // which gets 1. The spot itself gets 0.
    assertEquals(Seq(16f, 32f, 64f, 8f, 0f, 128f, 4f, 2f, 1f), ring(dst))
    assertTrue(zerosOutsideRing(dst))
  }

  @Test def lbpBenchRotationInvariantGivesOneAroundASpotAndPrintsItsTime(): Unit = {
    val dst = tmpFile(".tif").getPath
    val out = lines { ImgToImgBenchCmd.main(Array(spot(), dst, "avg~inv", "2")) }
    assertEquals(1, out.length)
    // the bench prints only its timing line.
    assertTrue(out(0), out(0).matches(" time: [\\d.]+ ms"))
    assertEquals(Seq(1f, 1f, 1f, 1f, 0f, 1f, 1f, 1f, 1f), ring(dst))
    assertTrue(zerosOutsideRing(dst))
  }

  @Test def lbpHistogramOfASpotIsPrintedAsATable(): Unit = {
    val out = lines { ImgToTsvCmd.main(Array(spot(), "org~var")) }
    assertEquals(2, out.length)
    val hist = out(0).split("\t").zip(out(1).split("\t").map(_.toDouble)).toMap
    assertEquals((0 until 256).map("LBP-Org-Var-" + _).toSeq, out(0).split("\t").toSeq)
    // of the 81 pixels, 8 fall in single-bit bins at 1/81 each and the other 73 fall in bin 0, so
    // the bins add to 1.
    assertEquals(73 / 81.0, hist("LBP-Org-Var-0"), 1e-6)
    for (c <- Seq(1, 2, 4, 8, 16, 32, 64, 128)) assertEquals(1 / 81.0, hist("LBP-Org-Var-" + c), 1e-6)
    assertEquals(1.0, hist.values.sum, 1e-5)
  }
}
