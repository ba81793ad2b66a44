/*
 * Window similarity measures for two images over the inclusive rectangle x0..x1, y0..y1: Raw sums
 * the pixel products, and Div divides that sum by the square root of the product of both images'
 * sums of squares.
 */
package lpx.ijp.plg.corr_map

import ij.process.ImageProcessor

private object Between {
	object Raw extends BetweenIp {
    def apply(ipA: ImageProcessor, ipB: ImageProcessor, x0: Int, y0: Int, x1: Int, y1: Int): Double = {
      var numerator = 0D
      for (y <- y0 to y1; x <- x0 to x1) {
        numerator += ipA.getf(x, y) * ipB.getf(x, y)
      }
      numerator
    }
  }
  object Div extends BetweenIp {
    def apply(ipA: ImageProcessor, ipB: ImageProcessor, x0: Int, y0: Int, x1: Int, y1: Int): Double = {
      var numerator = 0D
      var denomA = 0D
      var denomB = 0D
      for (y <- y0 to y1; x <- x0 to x1) {
        val vA = ipA.getf(x, y)
        val vB = ipB.getf(x, y)
        numerator += vA * vB
        denomA += vA * vA
        denomB += vB * vB
      }
      // If either window is all zero, both numerator and denominator are 0 and the result is NaN.
      numerator / math.sqrt(denomA * denomB)
    }
  }
}
