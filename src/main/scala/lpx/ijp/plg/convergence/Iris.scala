/*
 * Iris filter: a ray's value is the largest running mean of its cosine map, taken from minRadius
 * outward to each in-image radius up to maxRadius, so each ray picks its own best length.
 */
package lpx.ijp.plg.convergence

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

final class Iris(minRadius: Int, maxRadius: Int, numRadiation: Int) extends
  ConvergenceIndexFilter(minRadius, maxRadius, numRadiation) {

  override
  def titlePostfix = mkTitle("iris", minRadius, maxRadius)

  override
  def getValAtSingleRadiation(ipCvg: ImageProcessor, x0: Int, y0: Int,
    dxdy: Array[(Int, Int)]) = {
    val (numX, numY) = UtilImg.dim(ipCvg)
    var maxVal = Float.MinValue
    var acc = 0f
    var n = 0
    for (i <- minRadius to maxRadius) {
      val (dx, dy) = dxdy(i)
      val (x, y) = (x0 + dx, y0 + dy)
      if (0 <= x && x < numX && 0 <= y && y < numY) {
        acc += ipCvg.getf(x, y)
        n += 1
        val curVal = acc / n
        // E.g. samples 0.8 then 0.2 give running means 0.8 and 0.5, so 0.8 is kept.
        if (maxVal < curVal) maxVal = curVal
      }
    }
    if (n == 0) 0f else maxVal
  }
}
