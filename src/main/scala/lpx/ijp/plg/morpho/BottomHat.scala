/*
 * Computes a bottom-hat: each output pixel is the closing of the slice by Close minus the original
 * pixel, written into a new float image from ImgF.mkRet.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgF
import ij.process.ImageProcessor

final class BottomHat(
  seMaker: StructureElementMaker)
    extends ProcConv {

  override def titlePostfix = mkTitle("botHat", seMaker.forTitle)

  private[this] val closer = new Close(seMaker)

  override def procSli(ip: ImageProcessor) = ImgF.mkRet(ip) { ipDst ⇒
    val ipClose = closer.procSli(ip)
    for (i ← 0 until ip.getPixelCount) {
      ipDst setf (i, ipClose.getf(i) - ip.getf(i))
    }
  }

}
