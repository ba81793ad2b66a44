/*
 * Outputs the stddev of the IntensityFeatures from the circle base class as Float, titled
 * "stddev".
 */
package lpx.ijp.plg.filter2d

final class FilterStddevCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("stddev", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.stddev.toFloat
  
}
