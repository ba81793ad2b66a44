/*
 * Fills each masked row segment with the median of its masked intensities.
 */
package lpx.ijp.plg.hough

import lpx.ijp.lib._

object PreprocessCircleHorizMed extends PreprocessCircleHorizBase {
  def titlePostfix = mkTitle("ppchmed")
  protected def horiz2value(intensities: Array[Float]) = Median.byModifind(intensities)
}
