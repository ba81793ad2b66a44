/*
 * Averages a cosine map along one precomputed ray between two inclusive radii, counting only
 * offsets that land inside the image.
 */
package lpx.ijp.plg.convergence

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

object Common {
  def getValAtSingleRadiationRadiusRange(ipCvg: ImageProcessor, x0: Int, y0: Int,
    dxdy: Array[(Int, Int)], startRadius: Int, stopRadius: Int) = {
    val (numX, numY) = UtilImg.dim(ipCvg)
    var acc = 0f
    var n = 0
    for (i <- startRadius to stopRadius) {
      val (dx, dy) = dxdy(i)
      val (x, y) = (x0 + dx, y0 + dy)
      if (0 <= x && x < numX && 0 <= y && y < numY) {
        acc += ipCvg.getf(x, y)
        n += 1
      }
    }
    // With no in-image sample it returns 0 instead of dividing by zero.
    if (n == 0) 0f else acc / n
  }
}
