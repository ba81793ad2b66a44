/*
 * Four measurements of an image processor, each optionally limited to a rectangle: every helper
 * crops to the given Rectangle, or keeps the whole processor on None, then passes the pixels to a
 * library routine for ImageJ statistics, the median, the mode or the median absolute deviation.
 */
package lpx.ijp.plg.stk_filter

import ij.process.{ ImageProcessor, ImageStatistics => IJStat }
import java.awt.Rectangle

import lpx.ijp.lib._
import lpx.ijp.plg.noise.MeasureByMad

object Common {
  def getStatistics(ip: ImageProcessor, rect: Option[Rectangle]): IJStat = {
    val ip_ = rect match {
      case Some(rect) => ImgA.cropByRect(ip, rect, false)
      case None => ip
    }
    IJStat.getStatistics(ip_, 16, null)
  }

  def getMedian(ip: ImageProcessor, rect: Option[Rectangle]): Float = {
    val ip_ = rect match {
      case Some(rect) => ImgA.cropByRect(ip, rect, false)
      case None => ip
    }
    // The median is taken over a copy of the pixels: the search reorders its array.
    Median.byModifind(ImgF.toArr(ip_, false).clone)
  }

  def getMode(ip: ImageProcessor, rect: Option[Rectangle]): Float = {
    val ip_ = rect match {
      case Some(rect) => ImgA.cropByRect(ip, rect, false)
      case None => ip
    }
    IntensityFeatures.getMode(ImgF.toArr(ip_, false))
  }
  def getMad(ip: ImageProcessor, rect: Option[Rectangle]): Double = {
    val ip_ = rect match {
      case Some(rect) => ImgA.cropByRect(ip, rect, false)
      case None => ip
    }
    // The MAD is read from the noise routine's per-slice result and returned as a Double, unlike
    // the Float median and mode.
    MeasureByMad.procSliTo(ip_).mad
  }
}
