/*
 * Outputs the median of the IntensityFeatures from the circle base class as Float, titled
 * "median".
 */
package lpx.ijp.plg.filter2d

final class FilterMedianCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("median", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.median.toFloat
  
}
