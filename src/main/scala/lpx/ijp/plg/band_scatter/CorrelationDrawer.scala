/*
 * Computes one correlation per slice of a scatter-image stack and reports it. Each slice is read
 * as a 256 by 256 grid of counts at (x, y); the weighted sums are passed to
 * Common.accsToCorrelation. proc checks that the stack is a scatter image before procAndDraw runs.
 * procAndDraw can draw a line plot of correlation against slice index, and writes one
 * results-table row per slice.
 */
package lpx.ijp.plg.band_scatter

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg

private final class CorrelationDrawer(
  winTitle: String,
  dispLinePlot: Boolean
) extends ProcNotShow {

  override def proc(ist: ImageStack, _imp: ImagePlus, _lpl: LpxPlugIn) {
    assert(Common.isScatterImage(ist), "not scatter image")
    procAndDraw(ist)
  }

  def procAndDraw(ist: ImageStack) {
    val results = ist2corrs(ist)
    val sliceTitles = UtilImg.ist2titles(ist)

    if (dispLinePlot) {
      UtilIj.plot1d(
        "%s-correlation".format(winTitle),
        "z", "correlation",
        results map { _.correlation }
      ).show()
    }

    UtilIj.resultWin(
      "BandScatter_CorrelationDrawer",
      Seq("winTitle", "sliceTitle", "z", "correlation", "numPix")
    ) { maker =>
      // z is the zero-based slice index, so it also picks the matching entry in sliceTitles.
      for ((CorrelationResult(correlation, numPix), z) <- results.zipWithIndex) {
        maker writeCols Seq(
          winTitle,
          sliceTitles(z),
          "%s".format(z),
          "%s".format(correlation),
          "%s".format(numPix)
        )
      }
    }
  }

  def ist2corrs(ist: ImageStack): Array[CorrelationResult] = {
    UtilImg mapIst (ist, ip2corr)
  }

  private def ip2corr(ip: ImageProcessor): CorrelationResult = {
    var accX = 0.0
    var accY = 0.0
    var accXX = 0.0
    var accYY = 0.0
    var accXY = 0.0
    var accN = 0.0
    var y = 0
    // Every pixel value acts as a weight on its (x, y) point; for example, value 3 at (10, 20)
    // adds 3 to accN, 30 to accX, 300 to accXX and 600 to accXY.
    while (y < 256) {
      var x = 0
      while (x < 256) {
        val n = ip getf (x, y)
        // Zero and negative values add nothing to any sum.
        if (n > 0) {
          accN += n
          accX += x * n
          accY += y * n
          accXX += x * x * n
          accYY += y * y * n
          accXY += x * y * n
        }
        x += 1
      }
      y += 1
    }
    Common.accsToCorrelation(accX, accY, accXX, accYY, accXY, accN)
  }
}
