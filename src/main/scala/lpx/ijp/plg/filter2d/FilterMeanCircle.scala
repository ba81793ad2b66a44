/*
 * Sets each pixel to the mean of its circle's IntensityFeatures, converted to Float; the title is
 * built from "mean" and the diameter.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib._

final class FilterMeanCircle(diameter: Double) extends CircleFilterUsingIntensityFeatures(diameter) {
  def titlePostfix = mkTitle("mean", diameter)

  def intensityFeaturesToDst(intensityFeatures: IntensityFeatures) = intensityFeatures.mean.toFloat
}
