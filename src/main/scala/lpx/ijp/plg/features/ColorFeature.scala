/*
 * Runs a base feature extractor on each channel of a cropped color image and tags every name it
 * appends with that channel.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor
import java.awt.Rectangle

abstract class ColorFeature(rgbSplitter: RgbSplitter, baseExtractor: FeatureBase, name: String) extends FeatureBase {
  override def featureSetName = name

  override def procSliToRes(ipFull: ImageProcessor,
    rectOpt: Option[Rectangle],
    res: Result)
  {
    val ipTgt = cropIfRequired(ipFull, rectOpt)

    for (((ip, _), ch) <- rgbSplitter(ipTgt).zipWithIndex) {
      // The prefix uses the zero-based index, not the splitter's label, so the third channel gives
      // ch2.
      val prefix = "ch%s".format(ch)

      // Only entries appended after this size are renamed, so earlier channels keep their prefix.
      val resSizeBefore = res.size
      baseExtractor.procSliToRes(ip, None, res)
      // prefix the names just added by the base extractor with the channel
      if (res.names.nonEmpty) {
        for (i <- resSizeBefore until res.size) {
          res.names(i) = "%s-%s".format(prefix, res.names(i))
        }
      }
    }
  }
}
