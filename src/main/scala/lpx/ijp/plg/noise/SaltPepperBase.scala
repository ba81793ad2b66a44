package lpx.ijp.plg.noise

import ij.process.ImageProcessor
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.UtilImg

/**
 * Sets a chosen number of randomly placed pixels to fixed values. The mixed-in trait supplies
 * those values and the title.
 */
abstract class SaltPepperBase(
  numOrPercent: Double, hi: Double, lo: Double
) extends RngProvider {
  def title(numOrPercent: Double, hi: Float, lo: Float): String

  def getTgtVals(hi: Float, lo: Float, num: Int, rn: RngBase): Array[Float]

  final def titlePostfix = title(numOrPercent, hi.toFloat, lo.toFloat)

  final def procSliWithRng(ip: ImageProcessor, rngen: RngBase) =
    ImgA.dupRet(ip, false){ ipDst =>
      val (w, h) = UtilImg.dim(ip)
      val tgtNum = Common.getPixelNum(ip, numOrPercent)
      // Only the first tgtNum entries are used, and getPixelNum caps tgtNum at w*h.
      val tgtIdxs = rngen.randomOrder(w * h)
      val tgtVals = getTgtVals(hi.toFloat, lo.toFloat, tgtNum, rngen)

      var j = 0
      while (j < tgtNum) {
        ipDst.setf(tgtIdxs(j), tgtVals(j))
        j += 1
      }
    }
}
