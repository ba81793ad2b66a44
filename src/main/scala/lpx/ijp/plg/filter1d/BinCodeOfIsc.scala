/*
 * Builds an 8-bit binary image along the chosen axis that is 255 wherever a pixel is not below its
 * next neighbour.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilImg

final class BinCodeOfIsc(axis: Symbol) extends ProcAxisSwapper(axis, Seq("binCodeIsc")) {
  def procSliHoriz(ipSrc: ImageProcessor): ImageProcessor = Img8.mkRet(ipSrc) { ipDst =>
    val (w, h) = UtilImg dim ipSrc
    // x stops at w - 2 because each pixel is compared with x + 1, so the last column keeps
    // whatever Img8.mkRet gave it.
    for (y <- 0 until h; x <- 0 until (w - 1)) {
      if ((ipSrc getf (x, y)) - (ipSrc getf (x + 1, y)) >= 0) {
        ipDst.set(x, y, 255)
      }
    }
  }
}
