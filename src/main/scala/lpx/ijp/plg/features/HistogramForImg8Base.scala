/*
 * Builds a 256-bin intensity histogram of an image slice, cropped when a rectangle is given, and
 * reports a vector derived from it as named features. Subclasses supply the name prefix and
 * histogram2vector, which receives raw bin counts plus the pixel count. procSliToRes converts to
 * 8-bit through Img8, counts pixels, then pairs the vector's elements with names prefix_0 to
 * prefix_255.
 */
package lpx.ijp.plg.features

import java.awt.Rectangle

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.Util.AppBase

//******************************************************************************
abstract class HistogramForImg8Base(name: String) extends AppBase with FeatureBase {

  //****************************************************************************
  final def featureSetName: String = name

  //****************************************************************************
  def featureNamesPrefix: String

  //****************************************************************************
  // One feature name per histogram bin: prefix followed by the bin index
  private val featureNames = {
    0.until(256).map { i =>
      featureNamesPrefix + "_" + i
    }.toArray
  }

  //****************************************************************************
  def histogram2vector(hist: Array[Int], pixelCount: Int): Array[Float]

  //****************************************************************************
  final def procSliToRes(
    ipFull  : ImageProcessor,
    rectOpt : Option[Rectangle],
    res     : Result
  ): Unit = {

    // Work on an 8-bit version of the (cropped) image
    val ipTgt = Img8.asType(
      cropIfRequired(ipFull, rectOpt), false
    )

    val hist = Array.ofDim[Int](256)

    for (i <- 0.until(ipTgt.getPixelCount())) {
      val binIdx = ipTgt.get(i)
      // Any value outside 0 to 255 fails this require and throws, so the 8-bit conversion must
      // yield byte-range values.
      require(
        binIdx >= 0 && binIdx < 256
      )
      hist(binIdx) += 1
    }

    // zip pairs element k with prefix_k and stops at the shorter side, so at most 256 features are
    // added.
    histogram2vector(
      hist = hist, pixelCount = ipTgt.getPixelCount()
    ).zip(featureNames).foreach { case (element, featureName) =>
      res.add(featureName, element)
    }
  }

}
