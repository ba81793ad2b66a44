/*
 * Reduces the intensity values from CircleFilterUsingIntensities with IntensityFeatures.getMad,
 * titled "mad" plus diameter.
 */
package lpx.ijp.plg.filter2d

final class FilterMadCircle(diameter: Double)
extends CircleFilterUsingIntensities(diameter) {
  
  def titlePostfix = mkTitle("mad", diameter)
  protected def intensitiesToDst(values: Array[Float]) =
    lpx.ijp.lib.IntensityFeatures.getMad(values)
  
}
