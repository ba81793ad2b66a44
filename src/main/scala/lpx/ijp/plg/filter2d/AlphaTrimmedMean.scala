/*
 * Replaces each pixel with an alpha-trimmed mean of its size-by-size neighbourhood, clipped at the
 * image edges, written into the ipDst that ImgF.mkRet supplies.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF, ProcConv}

final class AlphaTrimmedMean(size: Int, p: Int) extends ProcConv {
  private final val half = size / 2

  override def titlePostfix: String =
    mkTitle(Seq("atmf", size, p))

  override def procSli(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip) { ipDst =>
      val (numX, numY) = UtilImg.dim(ip)
      for (y <- 0 until numY) {
        val y0 = math.max(0, y - half)
        // The window runs from y - half to y - half + size - 1, so an even size reaches one row
        // further up than down.
        val y1 = math.min(numY, y - half + size)
        for (x <- 0 until numX) {
          val x0 = math.max(0, x - half)
          val x1 = math.min(numX, x - half + size)
          val arr = (for (cy <- y0 until y1; cx <- x0 until x1) yield ip.getf(cx, cy)).sorted
          val mid = arr.size / 2
          // average of the median and the values left after dropping p from each end
          var i = p
          var acc = arr(mid)
          var num = 1
          // For 9 sorted values with p = 2, indices 2 to 6 are summed and mid 4 is counted once,
          // so num is 5.
          while (i < arr.size - p) {
            if (i != mid) {
              acc += arr(i)
              num += 1
            }
            i += 1
          }
          ipDst.setf(x, y, acc / num)
        }
      }
    }
}
