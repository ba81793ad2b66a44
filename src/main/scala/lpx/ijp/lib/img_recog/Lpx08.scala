package lpx.ijp.lib.img_recog

import ij.process.{ImageProcessor}
import lpx.ijp.plg.features.LpxFeatures296

/**
 * Feature vector description.
 * A feature may have an high order implementation like
 * color and statics for each window image.
 *
 * @param addWinInfo
 *   include original location on source image and size of
 *   the window,
 *   into the feature vector.
 *
 * @param isColor
 *   decides image bands to be included into the feature vector
 *   are grayscale or color.
 *
 * @param minSq  int[pixel]
 *   minimum size of the window image to be captured.
 *   image to be described must be large enough for this size.
 *
 * @param rescaleTo  int[pixel]
 *   optionally rescale window images to this size
 *   before feature vector extraction.
 */
final class Lpx08(
  val addWinInfo:Boolean,
  val isColor:Boolean,
  val minSq:Int,
  val rescaleTo:Option[Int]
)
  extends Feature {

  protected type ForIp = Lpx08ForIp

  private val nBand = if (isColor) 3 else 1

  /**
   * A color description gets three band blocks, each of NumOfFeaturesWithoutCenterXy values.
   */
  val nDimViaPix =
    nBand * LpxFeatures296.NumOfFeaturesWithoutCenterXy

  /**
   * Three extra slots hold the window center x, center y and window size.
   */
  val numDim = nDimViaPix + (if (addWinInfo) 3 else 0)

  def mkExtractor(ip:ImageProcessor, label:Option[Int]) =
    // minSq is passed on as the minimum window size for capturing.
    new Lpx08ForIp(this, ip, label, minSq)
}
