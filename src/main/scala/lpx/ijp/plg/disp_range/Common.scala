/*
 * Computes a display range from the image's current min and max pixel values, pulling each end
 * inward by a ratio of the span, and applies and redraws it.
 */
package lpx.ijp.plg.disp_range

import ij.measure.Measurements
import ij.process.ImageStatistics

object Common {
  val PropertyKey = "Lpx_DispRange"
  def setDispRange(imp: ij.ImagePlus, lowerRatio: Double, upperRatio: Double, useRoi: Boolean) {
    val ip = imp.getProcessor
    if (! useRoi) ip.resetRoi()
    val stat = ImageStatistics.getStatistics(ip, Measurements.MIN_MAX, null)
    val (min, max) = if (lowerRatio <= 0 && upperRatio <= 0) {
      (stat.min, stat.max)
    } else {
      val d = stat.max - stat.min
      // A span of zero keeps min and max unchanged; otherwise, for min 10, max 110 and ratios 0.1,
      // the range becomes 20 to 100.
      if (0 == d) (stat.min, stat.max)
      else {
        (stat.min + d * lowerRatio, stat.max - d * upperRatio)
      }
    }
    // 7: apply to all RGB channels
    imp.setDisplayRange(min, max, 7)
    imp.updateAndDraw()
  }
}
