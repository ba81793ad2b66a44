/*
 * Writes shape and intensity statistics for each blob to a results window, one tab-separated row
 * per blob. For each blob, getAsStrs combines the blob's own geometry with the intensity features
 * read from the target image, in the order given by resultCols.
 */
package lpx.ijp.plg.measure

import ij.process.ImageProcessor
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.UtilIj

object

BlobMaskStat {
  // The order of these headings must match the order of the values built in getAsStrs.
  val resultCols = Array[String]("minX", "minY", "area", "peri", "complexity", "irregularity", "minVal", "maxVal", "mean", "variance", "stddev", "skewness", "kurtosis", "median")
  def proc(ipTgt: ImageProcessor, blobs: Array[PixGrp]) = {
    // When there are no blobs, the window is opened with no column headings.
    UtilIj.resultWin("Measure_BlobMaskStat", if (!blobs.isEmpty) resultCols else Array[String]()) { maker =>
      blobs.foreach(b => UtilIj.writeln(getAsStrs(ipTgt, b).mkString("\t")))
    }
  }
  def getAsStrs(ipTgt: ImageProcessor, blob: PixGrp): Array[String] = {
    val f = blob.getIntensityFeatures(ipTgt)
    // The bounding-box corner comes from the minimum x and y of the blob's pixels, and the
    // intensity values come from f.
    Array(
      blob.xs.min,
      blob.ys.min,
      blob.size,
      blob.getPerimeter(),
      blob.getComplexity,
      blob.getIrregularity,
      f.minVal,
      f.maxVal,
      f.mean,
      f.variance,
      f.stddev,
      f.skewness,
      f.kurtosis,
      f.median
    )
      .map(_.toString)
  }
}
