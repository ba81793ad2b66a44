/*
 * Reports each bin as its share of numPixs, so 50 of 200 pixels gives 0.25.
 */
package lpx.ijp.plg.features

object ProbHistogramForImg8 extends HistogramForImg8Base("probHistogramForImg8") {
  override def featureNamesPrefix(): String = "histogramBin"
  override def histogram2vector(hist: Array[Int], numPixs: Int) = hist.map{_.toFloat / numPixs}
}
