/*
 * Coin filter: each ray's value is the mean of its cosine map over radii minRadius to maxRadius
 * inclusive. The base getVal averages these values over all rays.
 */
package lpx.ijp.plg.convergence

import ij.process.ImageProcessor

final class Coin(minRadius: Int, maxRadius: Int, numRadiation: Int) extends
  ConvergenceIndexFilter(minRadius, maxRadius, numRadiation) {

  override
  def titlePostfix = mkTitle("coin", minRadius, maxRadius)

  override
  def getValAtSingleRadiation(ipCvg: ImageProcessor, x0: Int, y0: Int,
    dxdy: Array[(Int, Int)]) = {
    Common.getValAtSingleRadiationRadiusRange(ipCvg, x0, y0, dxdy, minRadius, maxRadius)
  }
}
