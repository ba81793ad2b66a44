/*
 * Turns data from plot and histogram windows into float images. A plot becomes a row of x values,
 * a row of y values, or both rows stacked. A histogram becomes a single row of bin counts.
 */
package lpx.ijp.plg.measure

import ij.gui.PlotWindow
import lpx.ijp.lib.ImgF
import ij.gui.HistogramWindow
import ij.process.ImageProcessor

object Plot2img {
  def procPlotWindow(pw: PlotWindow, isUseX: Boolean, isUseY: Boolean): ImageProcessor = {
    val dataX = pw.getXValues
    val dataY = pw.getYValues
    if (isUseX && isUseY) {
      // The x values fill row 0 and the y values fill row 1 of an image that is dataX.length
      // pixels wide.
      val data = new Array[Float](dataX.length + dataY.length)
      System.arraycopy(dataX, 0, data, 0, dataX.length)
      System.arraycopy(dataY, 0, data, dataX.length, dataY.length)
      ImgF.fromArr(dataX.length, 2, data)
    } else if (isUseX && !isUseY) {
      ImgF.fromArr(dataX.length, 1, dataX)
    } else if (!isUseX && isUseY) {
      ImgF.fromArr(dataY.length, 1, dataY)
    } else {
      throw new IllegalArgumentException("isUseX, isUseY")
    }
  }
  def procHistogramWindow(hw: HistogramWindow): ImageProcessor = {
    // Counts are turned into floats so they fit a float image.
    val data: Array[Float] = hw.getHistogram.map(_.toFloat)
    ImgF.fromArr(data.length, 1, data)
  }
}
