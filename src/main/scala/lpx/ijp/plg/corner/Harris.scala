/*
 * Computes a Harris-style corner response. For each interior pixel, six horizontal and six
 * vertical neighbour differences from its 3x3 window are summed into A=Σdx², B=Σdx·dy and C=Σdy².
 * These sums go into three scratch images. A second pass over every pixel index writes |A·C − B² −
 * k·(A+C)²|.
 */
package lpx.ijp.plg.corner

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.ImgF.mk
import lpx.ijp.lib.ImgF.mkRet
import lpx.ijp.lib.UtilImg._

/**
 * @param k [0.04, 0.15]
 */
final class Harris(k: Double) extends ProcConv {
  def titlePostfix = mkTitle("harris", k)
  def procSli(ip: ImageProcessor) = mkRet(ip) { ipDst =>
    val ipA = mk(ip)
    val ipB = mk(ip)
    val ipC = mk(ip)
    val (numX, numY) = dim(ip)
    for (y <- 1 until numY - 1;
         x <- 1 until numX - 1) {
      // 1. I_x, I_y
      val p1 = ip.getf(x - 1, y - 1)
      val p2 = ip.getf(x, y - 1)
      val p3 = ip.getf(x + 1, y - 1)
      val p4 = ip.getf(x - 1, y)
      val p5 = ip.getf(x, y)
      val p6 = ip.getf(x + 1, y)
      val p7 = ip.getf(x - 1, y + 1)
      val p8 = ip.getf(x, y + 1)
      val p9 = ip.getf(x + 1, y + 1)
      // dxs pairs horizontally adjacent pixels in each of the three rows, and dys pairs vertically
      // adjacent pixels in each of the three columns.
      val dxs = Array(p2 - p1, p3 - p2, p5 - p4, p6 - p5, p8 - p7, p9 - p8)
      val dys = Array(p4 - p1, p5 - p2, p6 - p3, p7 - p4, p8 - p5, p9 - p6)
      // 2. A, B, C
      var a = 0.0f
      var b = 0.0f
      var c = 0.0f
      for (i <- 0 until dxs.size) {
        val dx = dxs(i)
        val dy = dys(i)
        a += dx * dx
        b += dx * dy
        c += dy * dy
      }
      ipA.setf(x, y, a)
      ipB.setf(x, y, b)
      ipC.setf(x, y, c)
    }
    for (i <- 0 until ip.getPixelCount) {
      val a = ipA.getf(i)
      val b = ipB.getf(i)
      val c = ipC.getf(i)
      // Example: A=C=2, B=0, k=0.04 gives 4 − 0.04·16 = 3.36.
      ipDst.setf(i, (a * c - b * b - k * (a + c) * (a + c)).abs.toFloat)
    }
  }
}
