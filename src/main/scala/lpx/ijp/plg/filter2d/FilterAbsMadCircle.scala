/*
 * Reduces the intensity values from CircleFilterUsingIntensities with IntensityFeatures.getAbsMad,
 * titled "absMad" plus diameter.
 */
package lpx.ijp.plg.filter2d

final class FilterAbsMadCircle(diameter: Double) extends
CircleFilterUsingIntensities(diameter) {
  
  def titlePostfix = mkTitle("absMad", diameter)
  protected def intensitiesToDst(values: Array[Float]) =
    lpx.ijp.lib.IntensityFeatures.getAbsMad(values)
  
}
