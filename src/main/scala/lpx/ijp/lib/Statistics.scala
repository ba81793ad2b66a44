/*
 * Computes statistics of Double arrays. Mean, population variance, skewness and excess kurtosis
 * come from raw power sums divided by n. Histogram binning feeds both the histogram plot and the
 * histogram-based mode. It also gives the normal pdf and cdf.
 */
package lpx.ijp.lib

object Statistics {
  import scala.math.{sqrt, exp}

  /** Just calculates the mean and the variance in 2 runs */
  def meanAndVariance(seq : Array[Double]) : Tuple2[Double, Double] = {
    val size = seq.length
    // Both sums divide by n, not n-1, so the result is the population variance; an empty array
    // gives NaN.
    val mean = seq.sum / size
    val accumulateVariance = (acc : Double, elem : Double) => {
      val diff = elem - mean
      acc + diff * diff
    }
    val variance = seq.foldLeft(0.0)(accumulateVariance) / size
    (mean, variance)
  }
  /**
   * Need numerical stability regarding about the numerical stability.
   */
  def skewness(seq : Array[Double]) : Double = {
    val n = seq.length
    val sum1 = seq.sum
    val sum2 = seq.map(x => x*x).sum
    val sum3 = seq.map(x => x*x*x).sum
    val mean = sum1 / seq.length
    val mean2 = mean * mean
    val variance = sum2 / seq.length - mean2
    val stddev = sqrt(variance)
    ( (sum3 - 3.0 * mean * sum2) / n + 2.0 * mean * mean2) / (variance*stddev)
  }
  def kurtosis(seq : Array[Double]) : Double = {
    val n = seq.length
    val sum1 = seq.sum
    val sum2 = seq.map(x => x*x).sum
    val sum3 = seq.map(x => x*x*x).sum
    val sum4 = seq.map(x => x*x*x*x).sum
    val mean = sum1 / seq.length
    val mean2 = mean * mean
    val variance = sum2 / seq.length - mean2

    ( (sum4 - 4.0 * mean * sum3 + 6.0 * mean2 * sum2) / n - 3 * mean2*mean2) / (variance*variance) - 3
  }
  def range(seq : Array[Double]) : Double = seq.max - seq.min
  def median(seq : Array[Double]) : Double = Median.byModifind(seq)
  type Histogram = Array[Double]
  type HistogramPlot = Tuple2[Array[Double], Array[Double]]
  def arr2histArr(seq : Array[Double], numBin: Int) : Histogram =
    arr2histArrAndWidthAndMinVal(seq, numBin)._1
  def arr2histPlotArrs(seq : Array[Double], numBin: Int) : HistogramPlot = {
    val (ds, width, minVal) = arr2histArrAndWidthAndMinVal(seq, numBin)
    // Each x value is the left edge of its bin, minVal + i*width.
    val histArrX = (0.0 until numBin.toDouble by 1.0).map(_ * width + minVal).toArray
    (histArrX, ds)
  }

  def arr2histArrAndWidthAndMinVal(seq: Array[Double], numBin: Int): Tuple3[Histogram, Double, Double] = {
    val minVal = seq.min
    val maxVal = seq.max
    // Dividing by numBin-1 puts maxVal at the last index: with min 0, max 10 and 6 bins the width
    // is 2, and 10 falls in bin 5.
    val width = (maxVal - minVal) / (numBin - 1)
    val histArrY = new Array[Double](numBin)
    for (v <- seq) {
      histArrY( ((v-minVal)/width).toInt ) += 1
    }
    (histArrY, width ,minVal)
  }
  def mode(seq : Array[Double], numBin: Int) : Double = {
    if (seq.isEmpty) return Double.NaN
    val (ds, width, minVal) = arr2histArrAndWidthAndMinVal(seq, numBin)
    val size = ds.length
    // Strict > keeps the first of several equal highest bins.
    var (maxVal, maxIdx) = (ds(0), 0)
    var idx = 1
    while(idx < size) {
      if (ds(idx) > maxVal) { maxVal=ds(idx); maxIdx = idx }
      idx += 1
    }
    // FIXME: need more numerically stable algorithm
    if (maxIdx == 0 || maxIdx == size - 1) return minVal + width * (maxIdx + 0.5)
    val subPeakR = ds(maxIdx + 1)
    val subPeakL = ds(maxIdx - 1)

    if (subPeakR == 0 && subPeakL == 0) return minVal + width * (maxIdx + 0.5)
    else if (subPeakR == 0) return minVal + width*maxIdx
    else if (subPeakL == 0) return minVal + width*(maxIdx+1.0)
    // The peak is shifted toward the larger neighbour: with maxIdx 3, left 1 and right 3 the
    // result is minVal + 3.75*width.
    minVal + width * maxIdx + subPeakR/(subPeakL+subPeakR) * width
  }
  def normalDistPdf(x : Double, mu : Double, sigma : Double) : Double = {
    val z = (x - mu) / sigma
    (math.exp(-0.5*z*z) / (math.sqrt(2.0 * math.Pi) * sigma) )
  }
  /** Standard normal cumulative distribution function; returns a value between 0 and 1. */
  def normalDistCdf(z : Double) : Double = {
    val zAbs = z.abs
    // cumulativeNorm is the tail area beyond |z|, taken as 0 above 37; a rational polynomial is
    // used below the 7.07 split and a continued fraction above it.
    val cumulativeNorm = if (zAbs > 37) 0.0
    else {
      val exponential = exp( - (zAbs * zAbs) / 2.0)
      if (zAbs < 7.07106781186547) {
        var build = 0.0352624965998911 * zAbs + 0.700383064443688
        build = build * zAbs + 6.37396220353165
        build = build * zAbs + 33.912866078383
        build = build * zAbs + 112.079291497871
        build = build * zAbs + 221.213596169931
        build = build * zAbs + 220.206867912376
        val numer = exponential * build
        build = 0.0883883476483184 * zAbs + 1.75566716318264
        build = build * zAbs + 16.064177579207
        build = build * zAbs + 86.7807322029461
        build = build * zAbs + 296.564248779674
        build = build * zAbs + 637.333633378831
        build = build * zAbs + 793.826512519948
        build = build * zAbs + 440.413735824752
        numer / build
      } else {
        var build = zAbs + 0.65
        build = zAbs + 4 / build
        build = zAbs + 3 / build
        build = zAbs + 2 / build
        build = zAbs + 1 / build
        exponential /  build / 2.506628274631
      }
    }
    // At z = 0 the ratio is 220.2068…/440.4137… = 0.5, so both branches agree; positive z takes
    // the upper side.
    if (z > 0) 1.0 - cumulativeNorm
    else cumulativeNorm
  }
}
