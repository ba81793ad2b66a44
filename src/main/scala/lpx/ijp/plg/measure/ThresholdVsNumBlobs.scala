/*
 * Counts the 8-connected blobs in a binarised image.
 */
package lpx.ijp.plg.measure

import ij.process.ImageProcessor
import lpx.ijp.lib.PixGrp

object ThresholdVsNumBlobs extends ThresholdVsFeatureExtractor {
  def name = "numBlobs"
  def getFeature(ipBi: ImageProcessor): Double = {
    PixGrp.getBlobs(ipBi, true).size
  }
}
