/*
 * Offset is the mean from getStatistics within rect, and those same statistics go on to divideBy.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.ImageProcessor
import Common._

private[stk_filter] trait Avg0Base extends SubtractByBase {
  def subtractBy(ipSrc: ImageProcessor, rect: Option[Rectangle]) = {
    val s = getStatistics(ipSrc, rect); (s.mean, s)
  }
}
