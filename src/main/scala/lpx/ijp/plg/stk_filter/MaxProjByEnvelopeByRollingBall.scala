package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.{UtilImg, ProcStkToSli}
import lpx.ijp.plg.filter2d.BgSubtIj

/**
 * Project the peak level to the stack's middle plane.
 *
 * First, the peak are found for each pixel, its Z-value recorded.
 * The resulted Z-value matrix is then filtered by the rolling ball method.
 * Finally, the Z-value matrix are used to project the max intensity of the stack
 * to the middle plane.
 */
class MaxProjByEnvelopeByRollingBall(peakFinder: Symbol, ignoreTopBot: Boolean,
                                     radius: Double, minMax: Symbol, useParaboloid: Boolean,
                                     showEnvelope: Boolean)
extends ProcStkToSli {
  def titlePostfix = mkTitle("mipByEnvRb", peakFinder, ignoreTopBot, radius, minMax, useParaboloid)

  /**
   * Built once per instance and reused for every stack. Only a minMax of 'max makes the background
   * light; any other symbol is taken as dark.
   */
  private val rollingBall = new BgSubtIj(
    radius, lightBg = minMax == 'max, paraboloid = useParaboloid,
    presmooth = false, wantBg = true, correctCorners = true)

  def procStkToSli(ist: ImageStack) = {
    // find the envelope
    val ipZ = rollingBall.procSli(
      MaxProjByEnvelopeUtil.findPeakZ(ist, peakFinder, ignoreTopBot))
    // possibly show the envelope
    if (showEnvelope)
      // Shows the Z map after rolling-ball filtering, not the raw peak positions.
      UtilImg.show(ipZ, mkTitle("envelopeByRollingBall",
        peakFinder, radius, minMax, useParaboloid))
    // max projection by envelope
    new ToSliByGivenCoorZ(ipZ, interpolateZ = true, maxDeltaZ = -1) procStkToSli ist
  }
}
