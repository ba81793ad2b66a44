/*
 * Scores two band images by their mean absolute pixel difference; pixels (1,4) against (3,1) give
 * (2+3)/2 = 2.5.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor

object StochasticScorerDeltaAbs extends StochasticScorerBase {
  def scoreName = "deltaAbs"
  def getScore(ipA:ImageProcessor, ipB:ImageProcessor):Double = {
    var acc = 0.0
    (0 until ipA.getPixelCount).foreach{ i =>
      acc += math.abs(ipA.getf(i) - ipB.getf(i))
    }
    acc / ipA.getPixelCount
  }
}
