package lpx.ijp.lib

import ij.plugin.filter.GaussianBlur
import ij.process.{ByteProcessor, ColorProcessor, FloatProcessor, ImageProcessor}

/**
 * Gaussian blur and kernels. Blurring hands on to ImageJ's GaussianBlur, with its default
 * accuracy: 0.002 for 8-bit and RGB, 0.0002 otherwise. An sd of 0 or less skips that direction,
 * e.g. `blurInSitu(ip, 2, 0)` blurs along x only.
 */
object Gaussian {
  def blurInSitu(ip: ImageProcessor, sd: Double): Unit = blurInSitu(ip, sd, sd)

  def blurInSitu(ip: ImageProcessor, sdX: Double, sdY: Double): Unit = {
    val accuracy = ip match {
      case _: ByteProcessor | _: ColorProcessor => 0.002
      case _ => 0.0002
    }
    // A new GaussianBlur each time: it keeps state, and callers blur from several threads.
    val gb = new GaussianBlur
    gb.showProgress(false)
    gb.blurGaussian(ip, sdX, sdY, accuracy)
  }

  /** A blurred float copy; ip is left as it is. Float keeps the sign of later differences. */
  def getBlurred(ip: ImageProcessor, sd: Double): ImageProcessor = getBlurred(ip, sd, sd)

  def getBlurred(ip: ImageProcessor, sdX: Double, sdY: Double): ImageProcessor = {
    val ipDst = if (ip.isInstanceOf[FloatProcessor]) ip.duplicate() else ip.convertToFloat()
    blurInSitu(ipDst, sdX, sdY)
    ipDst
  }

  /** Normal density with mean m and sd s at x. */
  def func(m: Double, s: Double, x: Double): Double =
    math.exp(-math.pow(x - m, 2) / (2 * s * s)) / (s * math.sqrt(2 * math.Pi))

  def getFunc(m: Double, s: Double): Double => Double = func(m, s, _)

  /**
   * ImageJ's kernel for sd and accuracy as a square 2-D array summing to 1, indexed (x)(y); its
   * size is odd, e.g. 7 for sd 1 and accuracy 0.05.
   */
  def gauss2d(sd: Double, accuracy: Double): Array[Array[Double]] = {
    val k = new GaussianBlur().makeGaussianKernel(sd, accuracy, Int.MaxValue)(0)
    val r = k.length - 1
    Array.tabulate(2 * r + 1, 2 * r + 1)((x, y) => k(math.abs(x - r)).toDouble * k(math.abs(y - r)))
  }

  /** gauss2d as a float image. */
  def ipGauss2d(sd: Double, accuracy: Double): ImageProcessor = {
    val g = gauss2d(sd, accuracy)
    new FloatProcessor(g.map(_.map(_.toFloat)))
  }
}
