/*
 * Outputs the vectLen of the IntensityFeatures from the circle base class, narrowed to Float,
 * titled "vectLen".
 */
package lpx.ijp.plg.filter2d

final class FilterVectLenCircle(diameter: Double)
extends CircleFilterUsingIntensityFeatures(diameter) {
  
  def titlePostfix = mkTitle("vectLen", diameter)
  protected def intensityFeaturesToDst(intensityFeatures: lpx.ijp.lib.IntensityFeatures) =
    intensityFeatures.vectLen.toFloat
  
}
