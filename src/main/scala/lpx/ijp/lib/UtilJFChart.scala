/*
 * Builds a JFreeChart scatter plot from arrays of (x, y) pairs and opens it in a window that is
 * visible when returned. scatterPlot turns each inner array into one series in a shared
 * collection, then builds a vertical chart with crosshairs, a white background and gray gridlines.
 * singleScatterPlot passes one array with an empty name through scatterPlot.
 */
package lpx.ijp.lib

import java.awt.Color

import org.jfree.chart.ChartFactory
import org.jfree.chart.ChartFrame
import org.jfree.chart.plot.PlotOrientation
import org.jfree.data.xy.XYSeries
import org.jfree.data.xy.XYSeriesCollection

object UtilJFChart {

  /**
   *  Raw scatter plot function for wrappers that does minimal work
   */
  def scatterPlot(
    xyss:        Array[Array[(Double, Double)]],
    seriesNames: Array[String],
    winTitle:    String,
    plotTitle:   String,
    xTitle:      String,
    yTitle:      String,
    winWidth:    Int            = 500,
    winHeight:   Int            = 500): ChartFrame = {

    val dataSet = new XYSeriesCollection
    // Series i takes seriesNames(i); with three series and two names, the third gets an empty name
    // instead of failing.
    val usedNames: Array[String] = for ((xys, i) <- xyss.zipWithIndex) yield {
      val names = seriesNames.drop(i)
      val name = if (names.nonEmpty) names.head else ""
      val xySeries = new XYSeries(name)
      for ((x, y) <- xys) xySeries.add(x, y)
      dataSet.addSeries(xySeries)
      name
    }

    // The legend flag is true only when some series has a non-empty name, so singleScatterPlot's
    // unnamed series draws no legend.
    val xyScatterChart = ChartFactory.createScatterPlot(
      plotTitle, xTitle, yTitle,
      dataSet, PlotOrientation.VERTICAL,
      usedNames.exists(_.nonEmpty), true, true
    )
    val xyPlot = xyScatterChart.getXYPlot
    xyPlot.setDomainCrosshairVisible(true)
    xyPlot.setRangeCrosshairVisible(true)
    xyPlot.setBackgroundPaint(Color.WHITE)
    xyPlot.setDomainGridlinePaint(Color.GRAY)
    xyPlot.setRangeGridlinePaint(Color.GRAY)

    val frame = new ChartFrame(winTitle, xyScatterChart)
    frame.setSize(winWidth, winHeight)
    frame.setVisible(true)
    frame
  }

  def singleScatterPlot(
    xys:       Array[(Double, Double)],
    winTitle:  String, plotTitle: String, xTitle: String, yTitle: String,
    winWidth:  Int                   = 500,
    winHeight: Int                   = 500): ChartFrame = scatterPlot(Array(xys), Array(""), winTitle, plotTitle, xTitle, yTitle, winWidth, winHeight)

}
