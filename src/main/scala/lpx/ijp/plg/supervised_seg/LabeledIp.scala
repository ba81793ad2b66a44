/*
 * Turns an annotation image into dense label indices 0..n-1, numbered in the order intensities
 * first appear in pixel scan order. An optional intensity is ignored. The index maps are filled
 * once while sizeAnnPix is initialised, so numLabel, which is declared after it, sees them
 * complete. mkArff pairs per-pixel features with these indices.
 */
package lpx.ijp.plg.supervised_seg

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.supl._
import lpx.ijp.lib.{ UtilImg, Util }

import scala.collection.mutable.HashMap

/**
 * intensity annotation image adapter
 * (annotation_ip = label_ip)
 */
final class LabeledIp(
    val annIp: ImageProcessor
    , ignoreIntensity: Option[Float]) {
  private val int2idx = new HashMap[Float, Int]
  private val idx2int = new HashMap[Int, Float]
  private val isIgnore: Float ⇒ Boolean = ignoreIntensity match {
    case Some(intensity) ⇒ intensity == _
    case None            ⇒ _ ⇒ false
  }

  /**
   * Example: pixels 0,5,5,2 with 0 ignored map 5→0 and 2→1, so sizeAnnPix is 3 and numLabel is 2.
   */
  val sizeAnnPix: Int = {
    var idx = 0 // label index
    var num = 0 // number of annotated pixels
    for (i ← 0 until annIp.getPixelCount) {
      val ann = annIp.getf(i)
      if (!isIgnore(ann)) {
        num += 1
        if (!int2idx.contains(ann)) {
          int2idx += ((ann, idx))
          idx2int += ((idx, ann))
          idx += 1
        }
      }
    }
    num
  }
  val numLabel = int2idx.size

  /**
   * Throws NoSuchElementException for an intensity never seen, or for the ignored intensity.
   */
  def toIdx(v: Float) = int2idx(v)
  def toIntensity(i: Int) = idx2int(i)
  def getLabelAttr(name: String) =
    // The nominal values are the original intensities as strings, listed in index order, so a
    // value's position equals its index.
    new AttrNominal(name, Array.range(0, int2idx.size).map(idx2int(_).toString))

  /**
   * make arff from feature image stack (ist) and label image (annIp)
   */
  def mkArff(istFt: ImageStack, arffName: String) = {
    import UtilImg._
    val (numX, numY, numZ) = dim(istFt)
    // Features and annotation must share XY size, since the same pixel index i addresses both.
    require(numX == annIp.getWidth && numY == annIp.getHeight, "dimension mismatch")

    val ipsFt = ist2ips(istFt)
    val attrs = new Array[Attr](numZ + 1)
    for (i ← 0 until numZ) attrs(i) = new AttrNumeric(i.toString)
    attrs(numZ) = getLabelAttr("label")

    val valLines = Util.accArr[Array[Float]] { acc ⇒
      for (i ← 0 until annIp.getPixelCount) {
        val v = annIp.getf(i)
        if (!isIgnore(v)) {
          val arr = new Array[Float](numZ + 1)
          for ((ipFt, z) ← ipsFt.zipWithIndex) arr(z) = ipFt.getf(i)
          // The last column stores the label index, not the raw intensity.
          arr(numZ) = toIdx(v)
          acc += arr
        }
      }
    }

    new Arff(arffName, attrs, valLines)
  }
}
