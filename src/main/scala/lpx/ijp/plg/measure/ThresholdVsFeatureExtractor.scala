/*
 * A named feature of a binarised image that ThresholdVs plots against the threshold.
 */
package lpx.ijp.plg.measure

import ij.process.ImageProcessor

trait ThresholdVsFeatureExtractor {
  def name: String
  def getFeature(ip: ImageProcessor): Double
}
