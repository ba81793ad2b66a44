/*
 * Turns a pair of x and y derivative images into one float image, either as the plain gradient
 * length per pixel or thinned to local maxima along the gradient direction and scaled by MagScale.
 */
package lpx.ijp.plg.edge

import lpx.ijp.lib.{ImgF, UtilImg}

import ij.process.ImageProcessor

object Common {
  def dist(ipDx: ImageProcessor, ipDy: ImageProcessor) =
    ImgF.mkRet(ipDx) { ipDst ⇒
      for (i ← 0 until ipDx.getPixelCount) {
        ipDst.setf(i, Math.hypot(ipDx.getf(i), ipDy.getf(i)).toFloat)
      }
    }

  def nonmaxSuppress(ipDx: ImageProcessor, ipDy: ImageProcessor) =
    ImgF.mkRet(ipDx) { ipDst ⇒
      def norm(x: Int, y: Int, numX: Int): Double = {
        val p = x + numX * y
        Math.hypot(ipDx.getf(p), ipDy.getf(p))
      }

      val (numX, numY) = UtilImg.dim(ipDx)
      for (y ← 0 until numY; x ← 0 until numX) {
        // Border pixels lack a full neighbourhood, so they keep their scaled magnitude
        // unsuppressed.
        if (x == 0 || x == numX - 1 || y == 0 || y == numY - 1) {
          ipDst.setf(x, y, (norm(x, y, numX) * MagScale).toFloat)
        }
        else {
          ipDst.setf(x, y, 0)
          val xc = ipDx.getf(x, y)
          val yc = ipDy.getf(x, y)
          val axc = math.abs(xc)
          val ayc = math.abs(yc)
          if (axc >= 0.01 || ayc >= 0.01) {
            // first estimate gradient at 1 ofs, both sides,
            // in the direction of the max gradient component
            val (d1, d3, f, d2, d4) =
              if (ayc > axc) {
                val (d1, d3) =
                  if (xc * yc > 0.0) (norm(x - 1, y - 1, numX), norm(x + 1, y + 1, numX))
                  else (norm(x + 1, y - 1, numX), norm(x - 1, y + 1, numX))
                (d1, d3, axc / ayc, norm(x, y - 1, numX), norm(x, y + 1, numX))
              }
              else {
                val (d1, d3) =
                  if (xc * yc > 0.0) (norm(x + 1, y + 1, numX), norm(x - 1, y - 1, numX))
                  else (norm(x + 1, y - 1, numX), norm(x - 1, y + 1, numX))
                (d1, d3, ayc / axc, norm(x + 1, y, numX), norm(x - 1, y, numX))

              }
            // then do nonmax suppress
            val g = norm(x, y, numX)
            // f is the minor-to-major component ratio in [0, 1] and weights a diagonal neighbour
            // against an axial one. For example, xc = 1 and yc = 2 give f = 0.5, so g is compared
            // with 0.5·(x-1,y-1) + 0.5·(x,y-1) and with the mirrored pair. The test is strict, so
            // equal neighbours on a plateau are all cleared.
            if (g > f * d1 + (1.0 - f) * d2 && g > f * d3 + (1.0 - f) * d4) {
              ipDst.setf(x, y, (g * MagScale).toFloat)
            }
          }
        }
      }
    }

  private val MagScale = 20

}
