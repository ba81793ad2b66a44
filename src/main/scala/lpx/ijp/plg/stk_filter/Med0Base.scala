/*
 * Offset is getMedian within rect, and statistics are computed alongside for divideBy.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.ImageProcessor
import Common._

private[stk_filter] trait Med0Base extends SubtractByBase {
  def subtractBy(ipSrc: ImageProcessor, rect: Option[Rectangle]) = (getMedian(ipSrc, rect), getStatistics(ipSrc, rect))
}
