/*
 * Sweeps a series of patch diameters and records, for each one, a correlation and a pixel count
 * between bands bandX and bandY of ipSrc under ipMask. Each diameter builds a fresh MultiRot over
 * a 360-degree range with nRegion, and only the first entry of its integrateResultsFromPatch
 * results is kept. The collected values can be shown as a line plot, and they are always written
 * as one results-table row per diameter.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor
import ij.{ImagePlus, ImageStack}
import lpx.ijp.lib.{LpxPlugIn, ProcNotShow}
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util

/**
 * Calculate correlation and number of pixels averaged.
 */
private[plg] final class DiamVsCorr(
  bandX: Int, bandY: Int, winTitle: String, initDiameter: Int,
  deltaDiameter: Double, nRegion: Int,
  ipSrc: ImageProcessor,
  ipMask: ImageProcessor,
  dispLinePlot: Boolean, debug: Boolean) extends ProcNotShow {
  import UtilIj._
  import UtilImg._

  // Both images are indexed with the same coordinates by each MultiRot, so a size mismatch stops
  // construction here.
  require(sameDim(ipSrc, ipMask), "dimension mismatch")

  private[this] def createMultiRot(diameter: Int): MultiRot =
    new MultiRot(bandX, bandY, winTitle, diameter, 360.0, nRegion, ipSrc, ipMask, false, debug)

  def proc(_ist: ImageStack, _imp: ImagePlus, _lpl: LpxPlugIn) = process

  private[this] def process {
    if (debug) {
      UtilImg.show(ipMask, "mask")
    }
    val (width, height) = dim(ipSrc)
    // The larger image side caps the series: in a 640x480 image, the series ends before the first
    // diameter of 640 or more.
    val maxDiameter = Math.max(width, height)
    val diameterSeries =
      // A positive delta goes to Util.addStream and a negative one goes to Util.ratioStream with
      // its sign removed, so the sign alone picks the growth rule.
      if (deltaDiameter > 0) // additive
        Util
          .addStream(initDiameter, deltaDiameter)
          .takeWhile(_ < maxDiameter)
          .toArray
      else if (deltaDiameter < 0) // multiplicative
        Util
          .ratioStream(initDiameter, -deltaDiameter)
          .takeWhile(_ < maxDiameter)
          .toArray
      else
        // A zero delta has no growth rule and is rejected when process runs, not when the object
        // is built.
        throw new IllegalArgumentException("deltaDiameter == 0")
    val corrSeq = Array.ofDim[Double](diameterSeries.length)
    val nPixSeq = Array.ofDim[Int](diameterSeries.length)
    for ((diam, i) <- diameterSeries.zipWithIndex) {
      val (corrMeans, accNPixs) =
        // Math.round turns fractional diameters from the stream into whole pixels, so 12.5 becomes
        // 13, while the table still shows the unrounded value.
        createMultiRot(Math.round(diam).toInt).integrateResultsFromPatch
      // Each index is visited once and starts at zero, so the += here acts as a plain assignment.
      corrSeq(i) += corrMeans(0)
      nPixSeq(i) += accNPixs(0)
    }
    val bands = Common.mkBandsStr(bandX, bandY)
    if (dispLinePlot) {
      plot1d(
        "correlation-%s-%s".format(winTitle, bands),
        "diameter", "correlation", corrSeq).show
    }
    resultWin("BandScatter-DiamVsCorr", Seq(
      "winTitle", "bands", "diameter", "nRegion", "correlation", "numPix")) { maker =>
      // The rows follow the series order, which matches the order of corrSeq and nPixSeq.
      for (i <- 0 until diameterSeries.length) {
        maker.writeCols(Seq(
          winTitle, bands,
          "%s".format(diameterSeries(i)),
          "%s".format(nRegion),
          "%s".format(corrSeq(i)),
          "%s".format(nPixSeq(i))))
      }
    }
  }
}
