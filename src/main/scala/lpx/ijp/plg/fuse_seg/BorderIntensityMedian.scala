/*
 * Scores two touching regions by the median original-image intensity of the pixels on both sides
 * of their shared border.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.Median
import ij.process.ImageProcessor

class BorderIntensityMedian(ip: ImageProcessor) extends DistanceMeasure {

  def get(r1: Region, r2: Region): Float =
    Median.byModifind(borderIntensities(r1, r2, ip))

}
