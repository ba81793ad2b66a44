/*
 * Outputs the kurtosis of the IntensityFeatures from the circle base class as Float, titled "kur".
 */
package lpx.ijp.plg.filter2d

final class FilterKurtosisCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("kur", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.kurtosis.toFloat
  
}
