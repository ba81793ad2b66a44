/*
 * Builds a joint intensity histogram of two equally deep stacks as one 256 x 256 float image per
 * slice pair, where slice z's source intensity picks x and the target intensity at the same linear
 * index picks y.
 */
package lpx.ijp.plg.dyn_prof

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

private object CrossHistogram {
  def procStk(istSrc: ImageStack, istTgt: ImageStack) = {
    val numZ = istSrc.getSize
    val ipsTgt = UtilImg.ist2ips(istTgt)
    assert(numZ == ipsTgt.size, "numZ mismatch")
    UtilImg.ist2istZ(istSrc) { (ipSrc, z) ⇒ procSli(ipSrc, ipsTgt(z)) }
  }
  private def procSli(ipSrc: ImageProcessor, ipTgt: ImageProcessor) = {
    ImgF.mkRet(256, 256) { ipDst ⇒
      for (i ← 0 until ipSrc.getPixelCount) {
        // Values are rounded and clamped to 0..255, so 300.4 lands in bin 255 and -2 in bin 0.
        val intSrc = math.min(math.max(math.round(ipSrc.getf(i)), 0), 255)
        val intTgt = math.min(math.max(math.round(ipTgt.getf(i)), 0), 255)
        ipDst.setf(intSrc, intTgt, ipDst.getf(intSrc, intTgt) + 1)
      }
    }
  }
}
