/*
 * Adaptive-ring convergence value per pixel. For each start radius r0, each ray's cosine map is
 * averaged over radii r0 to r0+width inclusive, and these averages are summed over all rays. The
 * best-scoring r0 is kept and divided by the ray count. getVal is fully replaced, so the
 * single-ray hook is never reached.
 */
package lpx.ijp.plg.convergence

import ij.process.ImageProcessor

final class AdaptiveRing(minRadius: Int, maxRadius: Int,
  numRadiation: Int, width: Int) extends
  ConvergenceIndexFilter(minRadius, maxRadius, numRadiation) {

  override
  def titlePostfix = mkTitle("adrg", minRadius, maxRadius, width)

  override
  def getVal(ipsRadIdx2Cvg: Array[ImageProcessor], x: Int, y: Int) = {
    def getValAtSingleRadiationRing(ipCvg: ImageProcessor, x0: Int, y0: Int, dxdy: Array[(Int, Int)], startR: Int) = {
      Common.getValAtSingleRadiationRadiusRange(ipCvg, x0, y0, dxdy, startR, startR + width)
    }

    // r0 stops below maxRadius - width, so the band end r0+width stays below maxRadius and within
    // the dxdys tables.
    val valR0s = for (r0 <- minRadius until maxRadius - width) yield {
      (0f /: (0 until numRadiation)) { (acc, i) =>
        acc + getValAtSingleRadiationRing(ipsRadIdx2Cvg(i), x, y, dxdys(i), r0)
      }
    }
    valR0s.max / numRadiation
  }

  override
  def getValAtSingleRadiation(ipCvg: ImageProcessor, x0: Int, y0: Int,
    dxdy: Array[(Int, Int)]) = throw new IllegalArgumentException("not called")
}
