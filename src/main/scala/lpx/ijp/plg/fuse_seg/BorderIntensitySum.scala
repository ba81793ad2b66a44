/*
 * Scores two touching regions by the summed original-image intensity of the pixels along their
 * shared border.
 */
package lpx.ijp.plg.fuse_seg

import ij.process.ImageProcessor

class BorderIntensitySum(ip: ImageProcessor) extends DistanceMeasure {

  override def get(r1: Region, r2: Region): Float =
    borderIntensitiesSumAndSize(r1, r2, ip)._1

}
