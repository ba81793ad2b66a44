/*
 * Offset is 0.0, so IntNorm skips subtracting, but statistics are still computed for divideBy.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.ImageProcessor
import Common._

private[stk_filter] trait NopSubtractBase extends SubtractByBase {
  def subtractBy(ipSrc: ImageProcessor, rect: Option[Rectangle]) = (0.0, getStatistics(ipSrc, rect))
}
