/*
 * Moves 8-bit grayscale pixels between image files, flat byte arrays and ImageWithFeatures
 * objects, and creates each new image with an empty feature state. Feature extraction is delegated
 * to FeatureSet, and stored features are read back as the used prefix of the buffer. The main
 * method runs the full sequence: load a file to bytes, print them, rebuild an image, print its
 * pixels, extract features, set the category and print the result.
 */
package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.Util.{accArr, AppBase}
import lpx.ijp.lib.{UtilImg, Img8}
import scala.collection.mutable.ArrayBuffer

object ImageWithFeaturesUtil extends AppBase {

  /**
   * Capacity of the float buffer given to every new image; maxFeatureDim marks how much of it is
   * used.
   */
  private val MaxDim = 1224
  private val CategoryInit = 0

  def image2tileX(image: ImageWithFeatures): Int = image.somX
  def image2tileY(image: ImageWithFeatures): Int = image.somY

  def load8BitGrayImageToByteArray(imgFilename: String): (Int,Int,Array[Byte]) = {
    val ip = Img8.asType(UtilImg.openAsIpOrRaise(imgFilename), scale = false)
    val (w,h) = UtilImg.dim(ip)

    val arr = accArr{acc: ArrayBuffer[Byte] =>
      (0 until ip.getPixelCount) foreach {k =>
        // toByte wraps values above 127, so 200 becomes -56. Readers restore it with & 0x0ff, as
        // done further below.
        acc += ip.get(k).toByte
      }
    }

    (w,h,arr)
  }

  def createImage(width: Int, height: Int, arr: Array[Byte]): ImageWithFeatures = {
    // Yields null for an empty size or a short array: a 3x2 image needs at least 6 bytes. Any
    // extra bytes are ignored.
    if (width < 1 || height < 1 || arr.length < width * height) null
    else {
      val ip = Img8.mk(width, height)
      (0 until ip.getPixelCount) foreach {i =>
        // Masking turns the signed byte back into 0..255, so -56 becomes 200.
        ip.set(i, arr(i).toInt & 0x0ff)
      }

      createImageFromIp(ip)
    }
  }

  def createImageFromIp(ip: ij.process.ImageProcessor): ImageWithFeatures =
    // A fresh image has no feature (maxFeatureDim 0), and its session index and SOM coordinates
    // are set to -1.
    new ImageWithFeatures(
      ip,
      category            = CategoryInit,
      featureVector       = Array.ofDim[Float](MaxDim),
      maxFeatureDim       = 0,
      usedFeatureSet      = FeatureSet.FTS_NotExtracted.id,
      idxInSession        = -1,
      somX                = -1,
      somY                = -1
    )

  def extractFeature(image: ImageWithFeatures, featureSetId: Int): Unit = {
      FeatureSet.extract(featureSetId, image)
  }

  def getFeature(image: ImageWithFeatures): Array[Float] =
    // Null when no feature is stored. Otherwise returns a copy of the used prefix rather than the
    // whole buffer.
    if (image.maxFeatureDim < 1) null
    else                         image.featureVector take image.maxFeatureDim

  def printImageWithFeatures(image: ImageWithFeatures) {
    println(image.toStrs mkString "\n")
  }

  def getSomX(image: ImageWithFeatures): Int = image.somX
  def getSomY(image: ImageWithFeatures): Int = image.somY

  override def main(args: Array[String]): Unit = {
    if (args.size != 1) usage("<8bit img file>")

    val (width, height, bs) = load8BitGrayImageToByteArray(args(0))

    println("width: %s".format(width))
    println("height: %s".format(height))

    (0 until height) foreach {y =>
      (0 until width) foreach {x =>
        print("%02d ".format(bs(x + y * width) & 0x0ff))
      }
      println()
    }
    println()

    val image = createImage(width, height, bs)

    (0 until image.height) foreach {y =>
      (0 until image.width) foreach {x =>
        print("%02d ".format(image.ip.get(x, y)))
      }
      println()
    }

    println(image.toStrs mkString "\n")
    println("Extracting feature.")
    extractFeature(image, FeatureSet.FTS_Lpx296.id)
    println("Set category to 1.")
    image.setCategory(1)
    println(image.toStrs mkString "\n")

  }

}
