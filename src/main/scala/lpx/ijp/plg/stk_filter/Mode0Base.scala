/*
 * Offset is getMode within rect, and statistics are computed alongside for divideBy to use.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.ImageProcessor
import Common._

private[stk_filter] trait Mode0Base extends SubtractByBase {
  def subtractBy(ipSrc: ImageProcessor, rect: Option[Rectangle]) = (getMode(ipSrc, rect), getStatistics(ipSrc, rect))
}
