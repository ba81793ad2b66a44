/*
 * Replaces each pixel with the plain mean of its size-by-size neighbourhood, clipped at the image
 * edges.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF, ProcConv}

final class ArithMean(size: Int) extends ProcConv {
  private final val half = size / 2

  override def titlePostfix: String =
    mkTitle(Seq("arith", size))

  override def procSli(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip) { ipDst =>
      val (numX, numY) = UtilImg.dim(ip)
      for (y <- 0 until numY) {
        val y0 = math.max(0, y - half)
        val y1 = math.min(numY, y - half + size)
        val dy = y1 - y0
        for (x <- 0 until numX) {
          val x0 = math.max(0, x - half)
          val x1 = math.min(numX, x - half + size)
          var acc = 0.0f
          for (cy <- y0 until y1; cx <- x0 until x1) acc += ip.getf(cx, cy)
          // Dividing by the clipped window's pixel count makes edge pixels average fewer samples,
          // e.g. 4 at a corner for size 3.
          ipDst.setf(x, y, acc / ((x1 - x0) * dy))
        }
      }
    }
}
