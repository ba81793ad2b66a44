/*
 * Uses getMad of ipSrc within rect as the divider and ignores the statistics passed in.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.{ImageStatistics, ImageProcessor}
import Common._

private[stk_filter] trait Mad1Base extends DivideByBase {
  def divideBy(ipSrc: ImageProcessor, rect: Option[Rectangle], s: ImageStatistics) = getMad(ipSrc, rect)
}
