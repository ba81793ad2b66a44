/*
 * The fraction of pixels that are not zero, from 0 to 1.
 */
package lpx.ijp.plg.measure

import ij.process.ImageProcessor

object ThresholdVsOccupancy extends ThresholdVsFeatureExtractor {
  def name = "occupancy"
  def getFeature(ipBi: ImageProcessor): Double = {
    // The count is a Double, so this is a floating-point division and not an integer one.
    ThresholdVsNumPix.getFeature(ipBi) / ipBi.getPixelCount
  }
}
