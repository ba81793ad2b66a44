/*
 * Reports each histogram bin's raw count as a float feature under the histogramBin prefix.
 */
package lpx.ijp.plg.features

object HistogramForImg8 extends HistogramForImg8Base("histogramForImg8") {
  override def featureNamesPrefix(): String = "histogramBin"
  override def histogram2vector(hist: Array[Int], numPixs: Int) = hist.map{_.toFloat}
}
