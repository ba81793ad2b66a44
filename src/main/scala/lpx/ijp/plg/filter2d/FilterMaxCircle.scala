/*
 * Sets each pixel to the maxVal of its circle's IntensityFeatures, converted to Float; the title
 * is built from "max" and the diameter.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib._

final class FilterMaxCircle(diameter: Double) extends CircleFilterUsingIntensityFeatures(diameter) {
  def titlePostfix = mkTitle("max", diameter)

  def intensityFeaturesToDst(intensityFeatures: IntensityFeatures) = intensityFeatures.maxVal.toFloat
}
