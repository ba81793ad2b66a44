/*
 * Pairs a label image with feature images of the same XY size. Nonzero pixels become training rows
 * holding the feature values followed by a label index. Estimators trained on those rows are then
 * applied to every pixel. Because LabeledIp ignores 0, predicted indices are translated back to
 * the original label intensities before being written.
 */
package lpx.ijp.plg.supervised_seg

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF.{ mk, mkRet }
import lpx.ijp.lib.{ UtilImg, Util }
import lpx.ijp.lib.supl.{ Arff, AttrNumeric, Estimator, EstimatorProb }

/**
 * 前提
 * - 入力画像と同じX, Y次元を持つ複数の画像が特徴量として与えられる
 * - 与えられる画像は1枚以上のグレイ画像で構成されるものとする
 * - 与えられるラベル画像はint型画像で各ピクセルは他カテゴリを表す
 *   ラベル値はあるかもしれないし無いかもしれない
 */
final class SemiSupervisedData(ip: ImageProcessor, ipsFeature: Array[ImageProcessor]) {
  // Only the first feature image is checked, and an empty array makes head throw.
  require(UtilImg.sameDim(ip, ipsFeature.head), "dimension mismatch")

  /**
   * Ignoring 0f here matches the v != 0f filter below, so toIdx only ever sees known intensities.
   */
  private val labeledIp = new LabeledIp(ip, Some(0f))
  private val featureDim = ipsFeature.length

  val teachArff =
    {
      val attrs = Array.ofDim[lpx.ijp.lib.supl.Attr](featureDim + 1)
      for (i ← 0 until featureDim) attrs(i) = new AttrNumeric(i.toString)
      attrs(featureDim) = labeledIp.getLabelAttr("label")

      val valLines = Util.accArr[Array[Float]] { acc ⇒
        for (i ← 0 until ip.getPixelCount) {
          val v = ip.getf(i)
          if (v != 0f) {
            val arr = new Array[Float](featureDim + 1)
            for ((ipFeature, z) ← ipsFeature.zipWithIndex) {
              arr(z) = ipFeature.getf(i)
            }
            arr(featureDim) = labeledIp.toIdx(v)
            acc += arr
          }
        }
      }

      new Arff("teach", attrs, valLines)
    }

  /**
   * Trains with builder on teachArff, then classifies the whole image with the result.
   */
  def classifyByEstimatorBuilder(builder: Arff ⇒ Estimator): ImageProcessor = classifyByEstimator(builder(teachArff))

  /**
   * 画像全体を分類する
   */
  def classifyByEstimator(estimator: Estimator) = mkRet(ip) { ipDst ⇒
    val inputSignal = new Array[Float](featureDim)
    for (i ← 0 until ip.getPixelCount) {
      for ((ipFeature, z) ← ipsFeature.zipWithIndex)
        inputSignal(z) = ipFeature.getf(i)

      // The estimate is truncated to an index, so 1.0 becomes 1 and then that label's intensity.
      // An index outside 0..numLabel-1 throws.
      ipDst.setf(i, labeledIp.toIntensity(estimator.estimate(inputSignal).toInt))
    }
  }
  def genProbIpsByProbEstimator(estimateProb: EstimatorProb) = {
    // One probability image per label, with slice z corresponding to label index z.
    val ipsProb = (0 until labeledIp.numLabel).map(_ ⇒ mk(ip))
    val inputSignal = new Array[Float](featureDim)

    for (i ← 0 until ip.getPixelCount) {
      for ((ipFeature, featureZ) ← ipsFeature.zipWithIndex) inputSignal(featureZ) = ipFeature.getf(i)
      for ((prob, labelZ) ← estimateProb.estimateClassProbNormalized(inputSignal).zipWithIndex)
        ipsProb(labelZ).setf(i, prob)
    }

    ipsProb.toArray: Array[ImageProcessor]
  }
}
