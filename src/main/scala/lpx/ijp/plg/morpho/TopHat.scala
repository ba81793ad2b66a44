/*
 * Computes a top-hat: each output pixel is the original minus its opening by FastOpen, written
 * into a new float image from ImgF.mkRet.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgF
import ij.process.ImageProcessor

final class TopHat(
  seMaker: StructureElementMaker)
    extends ProcConv {

  override def titlePostfix = mkTitle("topHat", seMaker.forTitle)

  private[this] val opener = new FastOpen(seMaker)

  override def procSli(ip: ImageProcessor) = ImgF.mkRet(ip) { ipDst ⇒
    val ipOpen = opener.procSli(ip)
    for (i ← 0 until ip.getPixelCount) {
      ipDst setf (i, ip.getf(i) - ipOpen.getf(i))
    }
  }

}
