/*
 * Scores two band images by the correlation of their pixel values, which Common.accsToCorrelation
 * derives from running sums.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor

object StochasticScorerCorrelation extends StochasticScorerBase {
  def scoreName = "correlation"
  def getScore(ipA:ImageProcessor, ipB:ImageProcessor):Double = {
    var accA = 0.0
    var accB = 0.0
    var accAA = 0.0
    var accBB = 0.0
    var accAB = 0.0
    (0 until ipA.getPixelCount).foreach{ i =>
      val valueA = ipA.getf(i)
      val valueB = ipB.getf(i)
      accA += valueA
      accB += valueB
      accAA += valueA * valueA
      accBB += valueB * valueB
      accAB += valueA * valueB 
    }
    Common.accsToCorrelation(
        accA, accB, accAA, accBB, accAB, ipA.getPixelCount
    ).correlation
  }
}
