/*
 * Outputs the range of the IntensityFeatures from the circle base class as Float, titled "range".
 */
package lpx.ijp.plg.filter2d

final class FilterRangeCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("range", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.range.toFloat
  
}
