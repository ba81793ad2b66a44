/*
 * Counts the pixels of a binarised image whose value is not zero.
 */
package lpx.ijp.plg.measure

import ij.process.ImageProcessor

object ThresholdVsNumPix extends ThresholdVsFeatureExtractor {
  def name = "numPix"
  def getFeature(ipBi: ImageProcessor): Double = {
    var acc = 0
    for (i <- 0 until ipBi.getPixelCount) {
      if (ipBi.get(i) != 0) {
        acc += 1
      }
    }
    acc
  }
}
