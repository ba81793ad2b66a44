/*
 * Outputs the variance of the IntensityFeatures from the circle base class, narrowed to Float,
 * titled "variance".
 */
package lpx.ijp.plg.filter2d

final class FilterVarianceCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("variance", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.variance.toFloat
  
}
