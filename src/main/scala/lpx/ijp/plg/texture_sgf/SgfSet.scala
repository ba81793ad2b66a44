/*
 * Feature-set adapter that runs the texture calculation on one image, optionally cropped, and adds
 * its 48 named values to a Result. rescaleIntensity picks both the scaling flag of the 8-bit
 * conversion and whether cropping happens before or after conversion. The companion object gives
 * two preset instances, each using 16 slices.
 */
package lpx.ijp.plg.texture_sgf

import java.awt.Rectangle
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.plg.features.FeatureBase
import lpx.ijp.plg.features.Result

class SgfSet(
  rescaleIntensity: Boolean,
  numSlice: Int = 16
) extends FeatureBase {
  /**
   * For example, 16 slices gives "Sgf16" followed by the character for the flag.
   */
  final def featureSetName = "Sgf%s%s".format(numSlice, Util.boolToChr(rescaleIntensity))
  final def procSliToRes(ipFull: ImageProcessor, rectOpt: Option[Rectangle], res: Result): Unit = {

    // When rescaling, the crop happens first, so the conversion works on the cropped pixels only.
    val ipTgt = if(rescaleIntensity) {
      Img8.asType(
        ImgF.asType(
          cropIfRequired(ipFull, rectOpt),
          true
        ),
        true
      )
    } else {
      cropIfRequired(
        Img8.asType(
          ImgF.asType(ipFull, true),
          false
        ),
        rectOpt
      )
    }

    ((TextureSgf getFeature (ipTgt, numSlice)).getFlattenFeatures zip TextureSgf.namesOfDim).foreach {
      // getFeature without a mask treats the whole image as the mask.
      case (value, name) => res add (name, value)
    }
    
  }
}

object SgfSet { 
  val noScale = new SgfSet(false)
  val scale = new SgfSet(true)
}
