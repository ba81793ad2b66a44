/*
 * Outputs the mode of the IntensityFeatures from the circle base class as Float, titled "mode".
 */
package lpx.ijp.plg.filter2d

final class FilterModeCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("mode", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.mode.toFloat
  
}
