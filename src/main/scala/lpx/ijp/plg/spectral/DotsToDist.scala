/*
 * Builds a distance-matrix image from the nonzero pixels of a dot image, in the layout MatrixByIp
 * reads.
 */
package lpx.ijp.plg.spectral

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, ProcSliToSli, UtilImg}

class DotsToDist(maxNumDots: Int)
  extends ProcSliToSli {
  def titlePostfix = "dots2dist"

  def procSliToSli(ip: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    // Dots are numbered row by row, left to right, and that order fixes every matrix index
    // downstream.
    val pts = (for (y <- 0 until numY; x <- 0 until numX if ip.getf(x, y) != 0)
      yield (x, y)).toArray
    val size = pts.size
    require(size <= maxNumDots, "too many dots")
    // row i: distances from dot i to every dot, then its x and y
    ImgF.mkRet(size + 2, size)(ipDst => {
      for (i <- 0 until ipDst.getPixelCount) {
        ipDst.setf(i, -1)
      }
      for (((ix, iy), i) <- pts.zipWithIndex) {
        ipDst.setf(size, i, ix)
        ipDst.setf(size + 1, i, iy)
        ipDst.setf(i, i, 0)
        for (j <- i + 1 until size) {
          val (px, py) = pts(j)
          // Each pair is computed once and written to both mirrored cells.
          val dist = math.hypot(ix - px, iy - py).toFloat
          ipDst.setf(i, j, dist)
          ipDst.setf(j, i, dist)
        }
      }
    })
  }
}
