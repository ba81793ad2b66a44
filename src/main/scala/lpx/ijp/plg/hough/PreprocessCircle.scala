/*
 * Masks each slice with the centred circle from MaskCircle: only pixels where the mask is nonzero
 * are copied into the result built by ImgA.mkRet.
 */
package lpx.ijp.plg.hough

import lpx.ijp.lib._
import ij.ImageStack

/**
 * Keeps the pixel values inside the circular mask.
 */
object PreprocessCircle extends ProcStk {

  def titlePostfix = mkTitle("ppc")

  def procStk(ist: ImageStack) = {
    val ipMask = MaskCircle.procStkToSli(ist)
    UtilImg.ist2ist(ist) {ipSrc =>
      ImgA.mkRet(ipSrc) {ipDst =>
        var i = 0
        while (i < ipSrc.getPixelCount) {
          if (ipMask.get(i) != 0)
            ipDst.set(i, ipSrc.get(i))
          i += 1
        }
      }
    }
  }
}
