/*
 * Extracts HLAC features. It keeps the shared mask patterns whose total order is at most maxOrder.
 * It then evaluates each of them on the float image at spacings 1..numResolution and stores each
 * value under an indexed name.
 */
package lpx.ijp.plg.texture_hlac

import java.awt.Rectangle

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.features.FeatureBase
import lpx.ijp.plg.features.Result

class TextureHlac(
  maxOrder:Int,
  numResolution:Int
) extends FeatureBase {
  require(maxOrder >= 3 && maxOrder <= 9, "maxOrder must be 3..9")
  require(numResolution >= 1, "numResolution must be >= 1")

  private val patterns = MaskPatterns.patterns.filter(_.totalOrders <= maxOrder)

  final override def featureSetName = "hlacOrder%sRes%s".format(maxOrder, numResolution)

  final override def procSliToRes(ipFull:ImageProcessor, rectOpt:Option[Rectangle], res:Result) {
    val ipTgt = ImgF.asType(cropIfRequired(ipFull, rectOpt), false)
    // With P patterns kept, idx equals (delta-1)*P plus the pattern's position. With P=10, delta 2
    // and the third pattern give idx 12.
    extract(ipTgt).zipWithIndex.foreach{case (num, idx) =>
      res.add("HLAC-Order%s-Resolution%s-%s".format(maxOrder, numResolution, idx), num)
    }
  }

  private def extract(ipTgt:ImageProcessor):Array[Float] = {
    require(ImgF.is(ipTgt))
    val pixels = ImgF.toArr(ipTgt, false)
    val (numX, numY) = UtilImg.dim(ipTgt)

    (1 to numResolution).flatMap{ delta =>
      patterns.map(_.calcFeature(pixels, numX, numY, delta))
    }.toArray
  }
}
