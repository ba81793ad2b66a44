/*
 * Estimates a gradient direction per pixel from the 16 samples on the border of a 5x5 window.
 * Angles are written to a float image, with NaN where both differences are zero. The 2-pixel
 * border is not written.
 */
package lpx.ijp.plg.convergence

import lpx.ijp.lib.ProcConv
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

object GradSq5 extends ProcConv {
  override def titlePostfix = "gradSq5"

  override def procSli(ip: ImageProcessor) = ImgF.mkRet(ip) { ipDst =>
    val (numX, numY) = UtilImg.dim(ip)

    for (y <- 2 until numY - 2; x <- 2 until numX - 2) {
      val d = 2
      val f1 = ip.getf(x + d, y)
      val f2 = ip.getf(x + d, y - (d - 1))
      val f3 = ip.getf(x + d, y - d)
      val f4 = ip.getf(x + (d - 1), y - d)
      val f5 = ip.getf(x, y - d)
      val f6 = ip.getf(x - (d - 1), y - d)
      val f7 = ip.getf(x - d, y - d)
      val f8 = ip.getf(x - d, y - (d - 1))
      val f9 = ip.getf(x - d, y)
      val f10 = ip.getf(x - d, y + 1)
      val f11 = ip.getf(x - d, y + d)
      val f12 = ip.getf(x - (d - 1), y + d)
      val f13 = ip.getf(x, y + d)
      val f14 = ip.getf(x + 1, y + d)
      val f15 = ip.getf(x + d, y + d)
      val f16 = ip.getf(x + d, y + 1)

      // dy is bottom row minus top row and dx is right column minus left column, each a
      // five-sample sum; corners enter both sums.
      val dy = f11 + f12 + f13 + f14 + f15 - (f3 + f4 + f5 + f6 + f7)
      val dx = f1 + f2 + f3 + f15 + f16 - (f7 + f8 + f9 + f10 + f11)

      if (dx == 0 && dy == 0) {
        ipDst.setf(x, y, Float.NaN)
      } else {
        val theta = {
          // atan(dx/dy) covers (-π/2, π/2). dy = 0 is handled here because the ratio is undefined.
          var theta0 = if (dy == 0) {
            if (dx > 0) math.Pi / 2 else 3 * math.Pi / 2
          } else {
            math.atan(dx / dy)
          }
          // Gives results in (-π, π]. For example, dx=1, dy=1 gives π/4 - π/2 = -π/4, and dy=0
          // gives 0 for dx > 0 and π for dx < 0.
          if (dy >= 0f)
            theta0 - math.Pi / 2
          else
            theta0 + math.Pi / 2
        }
        ipDst.setf(x, y, theta.toFloat)
      }
    }
  }
}
