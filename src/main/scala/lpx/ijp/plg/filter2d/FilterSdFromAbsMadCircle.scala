/*
 * Reduces the intensity values from CircleFilterUsingIntensities with
 * IntensityFeatures.getSdFromAbsMad, titled "sdFromAbsMad" plus diameter.
 */
package lpx.ijp.plg.filter2d

final class FilterSdFromAbsMadCircle(diameter: Double)
extends CircleFilterUsingIntensities(diameter) {
  
  def titlePostfix = mkTitle("sdFromAbsMad", diameter)
  protected def intensitiesToDst(values: Array[Float]) =
    lpx.ijp.lib.IntensityFeatures.getSdFromAbsMad(values)
  
}
