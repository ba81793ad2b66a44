package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

/**
 * Statistics of a set of intensities, kept as min, max, count and the raw sums of v, v^2, v^3, v^4.
 * Variance is the population one (divides by size); kurtosis is the excess one (0 for a normal).
 */
case class IntensityFeatures(minVal: Double, maxVal: Double, size: Int, sum1: Double, sum2: Double, sum3: Double,
    sum4: Double = Double.NaN, median: Double = Double.NaN, mode: Double = Double.NaN) {
  def mean: Double = sum1 / size
  def range: Double = maxVal - minVal
  // max keeps rounding from making it negative; NaN (size 0) stays NaN.
  def variance: Double = math.max(0.0, sum2 / size - mean * mean)
  def stddev: Double = math.sqrt(variance)
  def skewness: Double = ((sum3 - 3 * mean * sum2) / size + 2 * mean * mean * mean) / (variance * stddev)
  def kurtosis: Double =
    ((sum4 - 4 * mean * sum3 + 6 * mean * mean * sum2) / size - 3 * math.pow(mean, 4)) / (variance * variance) - 3
  /** Euclidean norm of the values. */
  def vectLen: Double = math.sqrt(sum2)
}

object IntensityFeatures {
  def apply(vals: Array[Float]): IntensityFeatures = {
    var min = Double.PositiveInfinity
    var max = Double.NegativeInfinity
    var s1, s2, s3, s4 = 0.0
    for (v <- vals) {
      val d = v.toDouble
      val d2 = d * d
      s1 += d; s2 += d2; s3 += d2 * d; s4 += d2 * d2
      if (d < min) min = d
      if (d > max) max = d
    }
    new IntensityFeatures(min, max, vals.length, s1, s2, s3, s4, getMedian(vals), getMode(vals))
  }

  /** Every pixel, ignoring any ROI. */
  def apply(ip: ImageProcessor): IntensityFeatures = apply(ImgF.toArr(ip, false))

  def minMax(ip: ImageProcessor): (Double, Double) = {
    var min = Double.PositiveInfinity
    var max = Double.NegativeInfinity
    for (i <- 0 until ip.getPixelCount) {
      val v = ip.getf(i)
      if (v < min) min = v
      if (v > max) max = v
    }
    (min, max)
  }

  def minMax(ist: ImageStack): (Double, Double) = {
    val mms = UtilImg.ist2ips(ist).map(ip => minMax(ip))
    (mms.map(_._1).min, mms.map(_._2).max)
  }

  /** Lower median for an even size (as Median); vals is left untouched. */
  def getMedian(vals: Array[Float]): Float = Median.byModifind(vals.clone)

  /** Peak of a histogram with as many bins as values (as Statistics.mode). */
  def getMode(vals: Array[Float]): Float =
    if (vals.length == 1) vals(0) else Statistics.mode(vals.map(_.toDouble), vals.length).toFloat

  /** Median absolute deviation from the median. */
  def getMad(vals: Array[Float]): Float = {
    val m = getMedian(vals)
    Median.byModifind(vals.map(v => math.abs(v - m)))
  }

  /** Median of the absolute values: the MAD of data centred on 0 (e.g. noise). */
  def getAbsMad(vals: Array[Float]): Float = Median.byModifind(vals.map(v => math.abs(v)))

  /** Gaussian sd estimated from getAbsMad (MAD = 0.6745 sd). */
  def getSdFromAbsMad(vals: Array[Float]): Float = getAbsMad(vals) / 0.6745f
}
