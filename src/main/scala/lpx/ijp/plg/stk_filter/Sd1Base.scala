/*
 * Divider is the standard deviation from the statistics that the paired subtractBy already
 * computed.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.{ImageStatistics, ImageProcessor}

private[stk_filter] trait Sd1Base extends DivideByBase {
  def divideBy(ipSrc: ImageProcessor, rect: Option[Rectangle], s: ImageStatistics) = s.stdDev
}
