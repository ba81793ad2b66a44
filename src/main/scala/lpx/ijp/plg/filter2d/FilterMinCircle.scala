/*
 * Sets each pixel to the minVal of its circle's IntensityFeatures, converted to Float; the title
 * is built from "min" and the diameter.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib._

final class FilterMinCircle(diameter: Double) extends CircleFilterUsingIntensityFeatures(diameter) {
  def titlePostfix = mkTitle("min", diameter)

  def intensityFeaturesToDst(intensityFeatures: IntensityFeatures) = intensityFeatures.minVal.toFloat
}
