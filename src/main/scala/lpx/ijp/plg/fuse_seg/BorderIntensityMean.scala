/*
 * Scores two touching regions by the mean original-image intensity over the pixels on both sides
 * of their shared border.
 */
package lpx.ijp.plg.fuse_seg

import ij.process.ImageProcessor

class BorderIntensityMean(ip: ImageProcessor) extends DistanceMeasure {

  def get(r1: Region, r2: Region): Float = {
    val (sum, n) = borderIntensitiesSumAndSize(r1, r2, ip)
    sum / n
  }
}
