/*
 * Adds nine intensity statistics of the image, or of the rectangle when one is given, to the
 * result under fixed names.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor
import java.awt.Rectangle
import lpx.ijp.lib.IntensityFeatures

object IntensityStatistics extends FeatureBase {
  override def featureSetName = "intensityStatistics"

  override def procSliToRes(ipFull: ImageProcessor, rectOpt: Option[Rectangle], res: Result) {
    val ipTgt = cropIfRequired(ipFull, rectOpt)

    // All nine values come from a single IntensityFeatures computation over the cropped processor,
    // and this append order sets their positions in res.
    val features = IntensityFeatures(ipTgt)
    res.add("IntensityStatistics-mean", features.mean)
    res.add("IntensityStatistics-stddev", features.stddev)
    res.add("IntensityStatistics-skewness", features.skewness)
    res.add("IntensityStatistics-kurtosis", features.kurtosis)
    res.add("IntensityStatistics-median", features.median)
    res.add("IntensityStatistics-mode", features.mode)
    res.add("IntensityStatistics-minVal", features.minVal)
    res.add("IntensityStatistics-maxVal", features.maxVal)
    res.add("IntensityStatistics-range", features.range)
  }
}
