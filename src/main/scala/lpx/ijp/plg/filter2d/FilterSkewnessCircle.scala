/*
 * Outputs the skewness of the IntensityFeatures from the circle base class as Float, titled "skw".
 */
package lpx.ijp.plg.filter2d

final class FilterSkewnessCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("skw", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.skewness.toFloat
  
}
