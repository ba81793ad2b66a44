/*
 * Sets each pixel to the size of its circle's IntensityFeatures, converted to Float; the title is
 * built from "size" and the diameter.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib._

final class FilterSizeCircle(diameter: Double) extends CircleFilterUsingIntensityFeatures(diameter) {
  def titlePostfix = mkTitle("size", diameter)

  def intensityFeaturesToDst(intensityFeatures: IntensityFeatures) = intensityFeatures.size.toFloat
}
