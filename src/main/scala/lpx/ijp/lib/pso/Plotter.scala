/*
 * Records one x value and numLines y values per update call and redraws the whole history as point
 * series in one ImageJ plot window. The window opens once in the constructor, and each update
 * replaces its contents with a freshly built plot.
 */
package lpx.ijp.lib.pso

import ij.gui.{PlotWindow, Plot}
import scala.collection.mutable.ArrayBuffer

class Plotter(title: String, xLabel: String, yLabel: String, numLines: Int) {
  PlotWindow.noGridLines = true
  private val pw = new Plot(title, xLabel, yLabel, Array(0.0), Array(0.0)).show()
  private val xHist = new ArrayBuffer[Float]()
  private val ysHist = Array.fill(numLines)(new ArrayBuffer[Float]())

  private var xMin = Float.MaxValue
  private var xMax = Float.MinValue
  private var yMin = Float.MaxValue
  private var yMax = Float.MinValue

  def update(x: Float, ys: Array[Float]) = {
    xHist += x
    if (x < xMin) xMin = x
    if (x > xMax) xMax = x

    // ys must hold at least numLines values, and any extra values are ignored; one shared y range
    // covers all lines.
    for (i <- 0 until numLines) {
      val y = ys(i)
      ysHist(i) += y
      if (y < yMin) yMin = y
      if (y > yMax) yMax = y
    }

    val diff = yMax - yMin

    val p = new Plot(title, xLabel, yLabel, Array(0.0), Array(0.0))
    // The top limit adds 5% of the y span, so y values from 2 to 12 give a top of 12.5; if all y
    // values are equal, no headroom is added.
    p.setLimits(xMin, xMax, yMin, yMax + diff * 0.05)
    for (yh <- ysHist) {
      p.addPoints(xHist.toArray, yh.toArray, 2)
    }

    pw.drawPlot(p)
  }

  def close() =
    pw.close()
}
