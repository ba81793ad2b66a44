/*
 * Reads a speed stack and a noise stack of equal dimensions and, for each slice, summarizes the
 * speeds at pixels whose noise is below a threshold as one CSV row. Slices are processed into a
 * shared array indexed by slice, then the header and the rows are printed.
 */
package lpx.ijp.plg.flow

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{Statistics, Median, UtilImg, Util}

object MeasureSpeedFromSpeedTifAndNoiseTifCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 3)
      usage("<speed.tif> <noise.tif> <noiseThr>")
    // A non-numeric third argument throws here, before any image is opened.
    val (speedFile, noiseFile, noiseThr) = (args(0), args(1), args(2).toDouble)
    val istSpeed: ImageStack = UtilImg.openAsIstOrRaise(speedFile)
    val istNoise: ImageStack = UtilImg.openAsIstOrRaise(noiseFile)
    require(UtilImg.sameDim(istSpeed, istNoise), "dim mismatch")
    val (ipsSpeed, ipsNoise) = (UtilImg.ist2ips(istSpeed), UtilImg.ist2ips(istNoise))
    val labels = UtilImg.ist2titles(istSpeed)
    val arr = Array.ofDim[String](istSpeed.getSize)
    // Each call writes only arr(z), so rows print in slice order whatever order the slices finish
    // in.
    Util.parallelIter(arr.length, proc = (z, _thr) => {
      arr(z) = procSli(ipsSpeed(z), ipsNoise(z), z, labels(z), noiseThr)
    })
    println("#z,label,noiseThr,numXy,count,ratio,max,avg,median,mode,min,zeros,zerosRatio")
    arr.foreach(println)
  }

  // Summarizes the speeds of the pixels whose noise lies in [0, noiseThr) as one CSV line
  private def procSli(ipSpeed: ImageProcessor, ipNoise: ImageProcessor, z: Int, label: String, noiseThr: Double) = {
    val numXy = ipSpeed.getPixelCount
    // Max and min start at the extreme Float values, so a slice with no qualifying pixel prints
    // them unchanged.
    var (sum, maxSpeed, minSpeed, zeros) = (0f, Float.MinValue, Float.MaxValue, 0)
    val speeds = Util.accArr[Float](a => {
      for (i <- 0 until numXy) {
        val noise = ipNoise.getf(i)
        // With noiseThr 0.5, a noise of 0.49 qualifies, while 0.5 or any negative value does not.
        if (noise >= 0 && noise < noiseThr) {
          val speed = ipSpeed.getf(i)
          sum += speed
          if (speed > maxSpeed) {
            maxSpeed = speed
          }
          if (speed < minSpeed) {
            minSpeed = speed
          }
          if (speed == 0f) {
            zeros += 1
          }
          a.+=(speed)
        }}})
    val count = speeds.length
    // Share of all pixels that passed the noise test, e.g. 2500 of 10000 gives 0.25.
    val ratio = count.toFloat / numXy
    val (avg, median) = (
      if      (count > 0) sum / count
      else                -1f,
      if      (count > 0) Median.byModifind(speeds)
      else                -1f)
    val mode = if (count > 0) Statistics.mode(speeds.map(_.toDouble), count).toFloat else -1f
    // With count 0 this is 0/0 in Float and prints NaN, while avg, median and mode print -1.
    val zerosRatio = zeros.toFloat / count
    "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s".format(z, label, noiseThr, numXy, count, ratio, maxSpeed, avg, median, mode, minSpeed, zeros, zerosRatio)
  }
}
