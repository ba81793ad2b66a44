/*
 * Contract for a strategy that returns the divisor for an image, given an optional region and
 * precomputed statistics.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.ImageProcessor
import ij.process.ImageStatistics

trait DivideByBase {
  /**
   * @return base value to divide */
  def divideBy(ip: ImageProcessor, roi: Option[Rectangle],
               stats: ImageStatistics): Double
}
