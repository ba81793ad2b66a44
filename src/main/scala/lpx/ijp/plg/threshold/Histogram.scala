package lpx.ijp.plg.threshold

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8

/** 256-bin histogram of gray levels; num counts the pixels and sum adds up their levels. */
final class Histogram(var num: Int, var sum: Double, val bins: Array[Int]) {
  def apply(i: Int): Int = bins(i)

  def add(ip: ImageProcessor): Unit =
    for (i <- 0 until ip.getPixelCount) addLevel(Histogram.level(ip.getf(i)))

  /** adds the pixels of ip where ipMask is not 0 */
  def add(ip: ImageProcessor, ipMask: ImageProcessor): Unit =
    for (i <- 0 until ip.getPixelCount if ipMask.get(i) != 0) addLevel(Histogram.level(ip.getf(i)))

  private def addLevel(v: Int): Unit = {
    bins(v) += 1
    num += 1
    sum += v
  }

  /** a one-row image of the counted pixels, in level order */
  def toIp: ImageProcessor = Img8.mkRet(num, 1) { ip =>
    var x = 0
    for (v <- 0 until 256; _ <- 0 until bins(v)) {
      ip.set(x, 0, v)
      x += 1
    }
  }

  /** the histogram of the inverted levels (255 - v) */
  def horizontalSwap: Histogram = new Histogram(num, 255.0 * num - sum, bins.reverse)

  /** the lowest level with a count, or -1 if empty */
  def leftMostStoredBin: Int = bins.indexWhere(_ > 0)

  /** the lowest threshold (at most 255) with at least the fraction `ratio` of the pixels below it */
  def ptile(ratio: Double): Int = {
    var t = 0
    var below = 0.0
    while (t < 255 && below < ratio * num) {
      below += bins(t)
      t += 1
    }
    t
  }
}

object Histogram {
  /** the bin of a pixel value, clamped to 0..255 */
  def level(v: Float): Int = math.min(255, math.max(0, v.toInt))
}

/** bins as fractions of all the pixels */
final class ProbabilityHistogram(h: Histogram) {
  val bins: Array[Float] = h.bins.map(_.toFloat / h.num)
}
