/*
 * Fills a float image with Mask.calcSeparability at each pixel whose full mask fits inside the
 * slice; the radiusOut-wide border is not written.
 */
package lpx.ijp.plg.separability

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

class Separability( mask: Mask) extends ProcConv {
  def titlePostfix = mkTitle( "sep", mask.radiusIn, mask.radiusOut)

  def procSli( ipSrc: ImageProcessor) = ImgF.mkRet( ipSrc) { ipRet =>
    val (w, h) = UtilImg.dim( ipSrc)
    for {
      // Width 100 with radiusOut 9 scans x from 9 to 90, so reads stay within 0..99.
      y <- mask.radiusOut to h - mask.radiusOut - 1
      x <- mask.radiusOut to w - mask.radiusOut - 1
    } {
      ipRet.setf( x, y, mask.calcSeparability( ipSrc, x, y))
    }
  }
}
