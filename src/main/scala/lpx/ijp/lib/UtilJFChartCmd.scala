/*
 * Demo entry point that plots y = x and y = x² at x = 1, 2, 4 as named series in one default 500
 * by 500 window.
 */
package lpx.ijp.lib

object UtilJFChartCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    UtilJFChart.scatterPlot(
      Array(
        Array[(Double, Double)]((1, 1), (2, 2), (4, 4)),
        Array[(Double, Double)]((1, 1), (2, 4), (4, 16))),
      Array("s0", "s1"),
      winTitle = "winTitle", plotTitle = "plotTitle", xTitle = "xTitle", yTitle = "yTitle"
    )
  }
}
