/*
 * Fills each NaN pixel with the arithmetic mean of its non-NaN four-neighbours, via the shared
 * iterative fill.
 */
package lpx.ijp.plg.filter2d

import ij.ImageStack

final class InpaintingPixAverage(istMaskOpt: Option[ImageStack])
    extends InpintingPixBase(istMaskOpt) {
  def titlePostfix = mkTitle("inppa")

  def estimateFromIntensities(neighborIntensities: Array[Float]) = {
    neighborIntensities.sum / neighborIntensities.length
  }
}
