package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.{ProcStkToSli, UtilImg}
import lpx.ijp.plg.filter2d._

/**
 * Project the peak level to the stack's middle plane.
 *
 * First, the peak are found for each pixel, its Z-value recorded.
 *
 * The resulted Z-value matrix is then filtered by the median, min/max, and gaussian filters.
 *
 * Finally, the Z-value matrix are used to project the max intensity of the stack
 * to the middle plane.
 */
class MaxProjByEnvelopeByMedianAndMinMaxAndGaussian(
  peakFinder: Symbol, ignoreTopBot: Boolean,
  medianRadius: Double, minOrMax: Double, gaussSigma: Double,
  showEnvelope: Boolean)
extends ProcStkToSli {
  def titlePostfix = mkTitle("mipByEnvMedMinMaxGau", peakFinder, ignoreTopBot, medianRadius, minOrMax, gaussSigma)

  /**
   * The Z map is filtered in a fixed order: median, then min or max, then Gaussian.
   */
  def procStkToSli(ist: ImageStack) = {
    // find the envelope
    val ipZ = MaxProjByEnvelopeUtil.findPeakZ(ist, peakFinder, ignoreTopBot)
    // median filter
    val ipZMed = (new IjMedian(medianRadius))(ipZ)
    // min or max filter
    val ipZMedMinMax = {
      // The sign of minOrMax picks the filter and its magnitude sets the radius: 0 skips it, 2
      // applies IjMax(2) and -2 applies IjMin(2).
      if (minOrMax == 0) {
        ipZMed
      } else if (minOrMax > 0) {
        new IjMax(minOrMax) procSli ipZMed
      } else {
        new IjMin(-minOrMax) procSli ipZMed
      }
    }
    // gaussian filter
    val ipZMedGau = (new Gauss(gaussSigma))(ipZMedMinMax)
    // possibly show the envelope
    if (showEnvelope)
      // Shows the final smoothed Z map that drives the projection.
      UtilImg.show(ipZMedGau, mkTitle("envelopeByMedianAndMinMaxAndGaussian",
        peakFinder, medianRadius, minOrMax, gaussSigma))
    // max projection by envelope
    new ToSliByGivenCoorZ(ipZMedGau, interpolateZ = true, maxDeltaZ = -1) procStkToSli ist
  }
}
