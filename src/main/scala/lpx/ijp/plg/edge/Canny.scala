/*
 * Produces a gradient-magnitude edge image from a slice: Gaussian and derivative half-kernels are
 * built once from gauSd, the slice is smoothed along each axis separately, each smoothed copy is
 * differentiated across the other axis, and Common combines the two derivatives.
 */
package lpx.ijp.plg.edge

import lpx.ijp.lib._

import ij.process.ImageProcessor
import scala.annotation.tailrec
import scala.math._

class Canny(gauSd: Double, nonmax: Boolean) extends ProcConv {
  import Common._

  require(gauSd > 0, "gauSd too small")
  private val (kgau, kdgau) = mkKernels(gauSd.toFloat)

  override def titlePostfix = mkTitle("canny", gauSd)

  def procSli(ip: ImageProcessor) = {

    // Each derivative uses the image smoothed along the perpendicular axis.
    val (ipSmoothDy, ipSmoothDx) = separableConv(ip, kgau)

    // ipSmoothDx holds the y-smoothed image, because separableConv returns the x-smoothed one
    // first.
    val ipDx = dxConv(ipSmoothDx, kdgau)
    val ipDy = dyConv(ipSmoothDy, kdgau)

    if (nonmax) nonmaxSuppress(ipDx, ipDy)
    else dist(ipDx, ipDy)
  }

  private def gauss(x: Float, sd: Float) =
    if (0f == sd) 0f else (exp(-(x * x) / (2 * sd * sd)) / (sqrt(2 * Pi) * sd)).toFloat

  /**
   * This is zero at x = 0 and negative for x > 0, so kdgau(0) is 0 and the derivative loops start
   * at k = 1.
   */
  private def dGauss(x: Float, sd: Float) =
    -x / (sd * sd) * gauss(x, sd)

  /**
   * Both kernels are one-sided, with index 0 as the centre, and sampling stops after the first
   * value below a tenth of the peak, which is kept. For gauSd 1 the samples are 0.399, 0.242,
   * 0.054 and 0.004, giving length 4.
   */
  private def mkKernels(gauSd: Float) = {
    // returns the gauss and d-gauss kernels
    val mStop = gauss(0, gauSd) * 0.1f
    @tailrec
    def rec(i: Int, kgau: List[Float], kdgau: List[Float]): (List[Float], List[Float]) = {
      val m = gauss(i, gauSd)
      val d = dGauss(i, gauSd)
      if (m < mStop) ((m :: kgau).reverse, (d :: kdgau).reverse)
      else rec(i + 1, m :: kgau, d :: kdgau)
    }
    val (kg, kdg) = rec(0, Nil, Nil)
    (kg.toArray, kdg.toArray)
  }

  private def separableConv(ip: ImageProcessor, kgau: Array[Float]) = {
    // Separable x and y smoothing. Return x and y "images"
    val ipDx = ImgF mk ip
    val ipDy = ImgF mk ip
    val (numX, numY) = UtilImg dim ip
    val size = kgau.length // assert size >= 1

    // Out-of-range taps are clamped to the nearest edge pixel, so borders repeat their edge
    // values.
    def ceilX(x: Int) = min(x, numX - 1)
    def ceilY(y: Int) = min(y, numY - 1)
    def floorX(x: Int) = max(x, 0)
    def floorY(y: Int) = max(y, 0)

    for (y ← 0 until numY; x ← 0 until numX) {
      var vx = kgau(0) * ip.getf(x, y)
      var vy = kgau(0) * ip.getf(x, y)
      var k = 1
      while (k < size) {
        val g = kgau(k)
        vx += g * (ip.getf(ceilX(x + k), y) + ip.getf(floorX(x - k), y))
        vy += g * (ip.getf(x, ceilY(y + k)) + ip.getf(x, floorY(y - k)))
        k += 1
      }
      ipDx.setf(x, y, vx)
      ipDy.setf(x, y, vy)
    }
    (ipDx, ipDy)
  }

  private def dxConv(ipDx: ImageProcessor, kdgau: Array[Float]) =
    ImgF.mkRet(ipDx) { ipDst ⇒
      def ceilX(x: Int, numX: Int) = min(x, numX - 1)
      def floorX(x: Int) = max(x, 0)
      val (numX, numY) = UtilImg dim ipDx

      for (y ← 0 until numY; x ← 0 until numX) {
        var sum = 0f
        for (k ← 1 until kdgau.length) {
          val (l, r) = (
            ipDx.getf(floorX(x - k), y),
            ipDx.getf(ceilX(x + k, numX), y)
            )
          // kdgau(k) is negative here, so the term grows when the right pixel is brighter; with
          // gauSd 1, k = 1, l = 10 and r = 20 it adds -0.242 × -10 = 2.42.
          sum += kdgau(k) * (l - r)
        }
        ipDst.setf(x, y, sum)
      }
    }

  private def dyConv(ipDy: ImageProcessor, kdgau: Array[Float]) =
    ImgF.mkRet(ipDy) { ipDst ⇒
      def ceilY(y: Int, numY: Int) = min(y, numY - 1)
      def floorY(y: Int) = max(y, 0)
      val (numX, numY) = UtilImg dim ipDy

      for (y ← 0 until numY; x ← 0 until numX) {
        var sum = 0f
        for (k ← 1 until kdgau.length) {
          val (u, d) = (
            ipDy.getf(x, floorY(y - k)),
            ipDy.getf(x, ceilY(y + k, numY))
            )
          // Same sign rule as dxConv: the result is positive where brightness rises towards larger
          // y.
          sum += kdgau(k) * (u - d)
        }
        ipDst.setf(x, y, sum)
      }
    }

}
