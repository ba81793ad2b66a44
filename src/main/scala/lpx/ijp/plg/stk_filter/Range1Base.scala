/*
 * Subtracts the statistics minimum and divides by max − min to give [0, 1]; a flat image gives
 * divider 0, which IntNorm skips.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.{ImageStatistics, ImageProcessor}
import Common._

private[stk_filter] trait Range1Base extends SubtractByBase with DivideByBase {
  def subtractBy(ipSrc: ImageProcessor, rect: Option[Rectangle]) = {
    val s = getStatistics(ipSrc, rect)
    (s.min, s)
  }

  def divideBy(ipSrc: ImageProcessor, rect: Option[Rectangle], s: ImageStatistics) = s.max - s.min
}
