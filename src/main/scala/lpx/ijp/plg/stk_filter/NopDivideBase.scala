/*
 * Divider is 1.0, which IntNorm treats as no scaling, so only the offset applies.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.{ImageStatistics, ImageProcessor}

private[stk_filter] trait NopDivideBase extends DivideByBase {
  def divideBy(ipSrc: ImageProcessor, rect: Option[Rectangle], s: ImageStatistics) = 1.0
}
