/*
 * Shared helpers for the noise plugins: turning a count-or-percent argument into a pixel count,
 * and reading a processor's standard deviation.
 */
package lpx.ijp.plg.noise

import ij.process.ImageProcessor
import lpx.ijp.lib._
import ij.process.ImageStatistics
import ij.measure.Measurements

object Common{

  def getPixelNum(ip: ImageProcessor, numOrPercent: Double): Int = {
    val (w,h) = UtilImg.dim(ip)
    val numInt = 
      // A negative argument means a percent, so -10 on a 100x50 image gives 500 pixels. Any result
      // is then capped at w*h.
      if (numOrPercent < 0)
        (( -numOrPercent / 100 ) * (w * h)).round.toInt
      else
        numOrPercent.round.toInt
    numInt min (w * h)
  }
  
  def getSd(ip: ImageProcessor) = {
    ImageStatistics.getStatistics(ip, Measurements.STD_DEV, null).stdDev
  }
  
}
