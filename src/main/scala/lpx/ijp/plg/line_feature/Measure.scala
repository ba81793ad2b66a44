/*
 * Computes per-slice line features for an image stack: intensity statistics over nonzero pixels,
 * length statistics over separate fragments, and angle counts from MeasureFromBilevelThin. procSli
 * fills one ResultBase by calling the three add methods in a fixed order, so every slice yields
 * its values in the same column order. Only the first slice's result records names, and these
 * become the table header.
 */
package lpx.ijp.plg.line_feature

import scala.collection.mutable.ArrayBuffer
import scala.math.pow

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.Median
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.lines_angle.MeasureFromBilevelThin

object Measure {
  // only the first slice keeps the feature names
  def procStk(ist: ImageStack) =
    UtilImg.mapIstZ(ist, (ip, z) => procSli(ip, z == 0))
  def procSli(ip: ImageProcessor, wantName: Boolean)
  : ResultBase = {
    val res:ResultBase =
      if (wantName) new ResultWithName else new Result
    
    // Call order fixes column order, so reordering these calls shifts values under the header
    // names taken from the first slice.
    addIntensityFeatures(ip, res)
    addMorphologicalFeatures(ip, res)
    addAngleFeatures(ip, res)
    
    res
  }
  
  /**
   * Collects every nonzero pixel as a float, so zero pixels count as background and are left out
   * of all intensity statistics.
   */
  private def ip2nonZeros(ip: ImageProcessor) = {
    Util.accArr { acc:ArrayBuffer[Float] =>
      0 until ip.getPixelCount foreach { i =>
        val v = ip.getf(i)
        if (v != 0) acc += v  
      }
    }
  }

  private def addIntensityFeatures(ip: ImageProcessor, res:ResultBase) {
    val nonZeros = ip2nonZeros(ip)
    val nPix = nonZeros.size
    res.add("i_nPix", nPix)
    // With no nonzero pixels this is 0/0, which gives NaN, and the NaN flows into the later
    // intensity features.
    val mean = nonZeros.sum / nonZeros.size
    res.add("i_mean", mean)
    val stddev = 
      // Population standard deviation: the squared deviations are divided by n, not n-1.
      math.sqrt(nonZeros.foldLeft(0.0) { (acc, n) =>  acc + pow(n - mean, 2)} / nPix.toDouble)
    res.add("i_stddev", stddev)
    res.add("i_stddevPerMean", stddev / mean)
    val skewness = {
      nonZeros.foldLeft(0.0) { (acc, n) => acc + pow(n - mean, 3) } / 
      (nPix.toDouble * pow(stddev,3))
    }
    res.add("i_skewness", skewness)
    val median = Median.byModifind(nonZeros)
    res.add("i_median", median)
    res.add("i_meanMinusMedian", mean - median)
  }
  
  /**
   * Mean weighted by each value itself, computed as sum of squares over sum; for example, [1, 3]
   * gives (1+9)/4 = 2.5. It returns 0 when the sum is zero, including when there are no values.
   */
  private def weightedMean(values:Array[Double]):Double = {
    var (up, down) = (0.0, 0.0)
    values.foreach { n =>
      up += n * n
      down += n
    }
    if (down == 0) return 0.0;
    else return up / down
  }
  
  private def addMorphologicalFeatures(ip: ImageProcessor, res:ResultBase) {
    val fragments = PixGrp.getBlobs(ip, true)
    
    // Each fragment is turned into its own image and its thinned line length is measured, giving
    // one length per fragment.
    val lengths:Array[Double] = fragments map { frag => 
      val fragIp = frag.mkIp()
      MeasureFromBilevelThin.procSli(fragIp).lineLen
    }
    res.add("m_totalLen", lengths.sum)
    val lengthsMean = lengths.sum/lengths.size.toDouble 
    res.add("m_meanLen", lengthsMean)
    val lengthsWeightedMean = weightedMean(lengths) 
    res.add("m_weightedMeanLen", lengthsWeightedMean)
    val lengthsMedian = Median.byModifind(lengths)
    res.add("m_medianLen", lengthsMedian)
    res.add("m_meanMinusMedianLen", lengthsMean - lengthsMedian)
    val stddev = 
      math.sqrt(lengths.foldLeft(0.0) { (acc, n) =>  acc + pow(n - lengthsMean, 2)} / lengths.size.toDouble)
    res.add("m_stddevLen", stddev)
    res.add("m_stddevPerMeanLen", stddev / lengthsMean)
    val skewness = {
      lengths.foldLeft(0.0) { (acc, n) => acc + pow(n - lengthsMean, 3) } / 
      (lengths.size.toDouble * pow(stddev,3))
    }
    res.add("m_skewnessLen", skewness)
  }
  
  private def addAngleFeatures(ip: ImageProcessor, res:ResultBase) {
    val cnt = 
      // Angle features measure the whole slice at once, not each fragment.
      MeasureFromBilevelThin.procSli(ip)
    res.add("a_lineLen", cnt.lineLen)
    
    val st = cnt.stat
    res.add("a_avgTheta", st.avgTheta)
    res.add("a_normAvgRad", st.normAvgRad)
    res.add("a_num0", cnt.angle0)
    res.add("a_num45", cnt.angle45)
    res.add("a_num90", cnt.angle90)
    res.add("a_num135", cnt.angle135)
  }
}
