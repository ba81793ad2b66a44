/*
 * Reports a single feature, meanIntensity, the mean pixel value of the slice or of its cropped
 * region, computed with ImageJ statistics and stored as a Float.
 */
package lpx.ijp.plg.features

import java.awt.Rectangle

import ij.measure.Measurements
import ij.process.ImageProcessor
import ij.process.ImageStatistics
import lpx.ijp.lib.Util.AppBase

//******************************************************************************
object MeanIntensity extends AppBase with FeatureBase {

  //****************************************************************************
  def featureSetName: String = "meanIntensity"

  //****************************************************************************
  def procSliToRes(
    ipFull  : ImageProcessor,
    rectOpt : Option[Rectangle],
    res     : Result
  ): Unit = {

    val ipTgt = cropIfRequired(ipFull, rectOpt)

    // The display range is reset to the pixel data's own minimum and maximum before statistics are
    // taken.
    ipTgt.resetMinAndMax

    val stat = ImageStatistics.getStatistics(
      ipTgt, Measurements.MEAN, null
    )

    res.add("meanIntensity", stat.mean.toFloat)
  }

}
