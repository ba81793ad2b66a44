/*
 * Converts a slice to float pixels, cropped when a rectangle is given, and asks for a 256-bin
 * histogram of them. It stores the bin width, the minimum value and each bin as float features.
 */
package lpx.ijp.plg.features

import java.awt.Rectangle

import ij.process.{FloatProcessor, ImageProcessor}

import lpx.ijp.lib.{ImgF, Statistics}
import lpx.ijp.lib.Util.AppBase

object HistogramAfterScale extends FeatureBase with AppBase {
  override def featureSetName(): String = "histogramAfterScale"

  override def procSliToRes(ipFull: ImageProcessor, rectOpt: Option[Rectangle], res: Result): Unit = {
    val values = ImgF.asType(cropIfRequired(ipFull, rectOpt), false).
      asInstanceOf[FloatProcessor].getPixels.asInstanceOf[Array[Float]]
    val (ds, binWidth, minVal) =
      Statistics.arr2histArrAndWidthAndMinVal(values.map{_.toDouble}, 256)
    res.add("HistogramAfterScale-binWidth", binWidth.toFloat)
    res.add("HistogramAfterScale-minVal", minVal.toFloat)
    // Each bin is keyed by its array index, so the names run bin0, bin1 and onward.
    ds.zipWithIndex.foreach{case (bin, i) => res.add(s"HistogramAfterScale-bin$i", bin.toFloat)}
  }
}
