package lpx.ijp.plg.stk_filter

import java.awt.Rectangle
import ij.process.ImageProcessor
import ij.process.ImageStatistics

/**
 * The statistics come back with the value so callers can reuse them.
 */
trait SubtractByBase {
  /**
   * @return (base value to subtract, stats used for its calculation) */
  def subtractBy(ip: ImageProcessor, roi: Option[Rectangle]): (Double, ImageStatistics)
}
