/*
 * Fills each masked row segment with its smallest masked intensity.
 */
package lpx.ijp.plg.hough

object PreprocessCircleHorizMin extends PreprocessCircleHorizBase {
  def titlePostfix = mkTitle("ppchmin")
  protected def horiz2value(intensities: Array[Float]) = intensities.min
}
