/*
 * Feature extractor that runs ProcTextureLbp on an optionally cropped slice and records the
 * normalised histogram of the LBP codes as named results.
 */
package lpx.ijp.plg.texture_lbp

import java.awt.Rectangle

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcBase
import lpx.ijp.plg.features.FeatureBase
import lpx.ijp.plg.features.Result

class TextureLbp(centerer: Centerer, rotationer: Rotationer) extends FeatureBase {
  // ---------------------------------------------------------------------------------
  final val procBase: ProcBase = new ProcTextureLbp(centerer, rotationer)

  // ---------------------------------------------------------------------------------
  final def featureSetName: String = procBase.titlePostfix

  // ---------------------------------------------------------------------------------
  final def procSliToRes(ipFull: ImageProcessor, rectOpt: Option[Rectangle], res: Result) = {
    val ipCode = procBase(cropIfRequired(ipFull, rectOpt))
    require(Img8.is(ipCode), "Img8 required")

    // 256 bins cover every value an 8-bit code image can hold.
    val hist = new Array[Int](256)
    val nPixs = ipCode.getPixelCount
    (0 until nPixs).foreach { i => hist(ipCode.get(i)) += 1 }
    for ((height, idx) <- hist.zipWithIndex) {
      // All 256 bins are added, empty ones included, as fractions of the pixel count; 10 of 100
      // pixels with code 36 gives LBP-Avg-Var-36 = 0.1.
      res.add("LBP-%s-%s-%s".format(centerer.postfix, rotationer.postfix, idx), height.toFloat / nPixs)
    }
  }

}
