/*
 * Wraps ToImgMra as a FeatureBase set. The image is cropped to the optional rectangle, made 8-bit
 * and processed per slice, so the feature image has one column. Each row value is added to the
 * Result under the name getNamesOfEachDim gives that row.
 */
package lpx.ijp.plg.texture_glcm

import ij.process.ImageProcessor
import java.awt.Rectangle
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.features._

class GlcmFeatures(maxLevel:Int, shrink:Double) extends FeatureBase {
  private val toImg = new ToImgMra(false, maxLevel, shrink, false)
  override def featureSetName = "glcm-%s-%s".format(maxLevel, shrink)
  override final def procSliToRes(ipFull:ImageProcessor, rectOpt:Option[Rectangle], res:Result):Unit = {
    val ipTgt = Img8.asType(cropIfRequired(ipFull, rectOpt), true)
    val ipFeature = UtilImg.ist2ips(toImg.procStk(UtilImg.ip2ist(ipTgt)))(0)
    val (numX, numY) = UtilImg.dim(ipFeature)
    require(numX == 1, "LpxGlcm.GlcmFeatures error: numX == " + numX)
    val dimNames = toImg.getNamesOfEachDim(ipTgt.getWidth, ipTgt.getHeight)
    for (y <- 0 until numY) res.add(dimNames(y), ipFeature.getf(0, y))
  }
}
