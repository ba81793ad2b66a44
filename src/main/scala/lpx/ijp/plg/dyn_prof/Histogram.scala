/*
 * Builds a per-slice histogram strip: a float image 256 wide with one row per source slice, where
 * row z holds slice z's histogram. Without a target, each pixel adds 1 to its bin. With a target
 * stack, each pixel adds the target pixel at the same linear index instead, giving a
 * target-weighted histogram.
 */
package lpx.ijp.plg.dyn_prof

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

private object Histogram {
  def procStk(istSrc: ImageStack, istTgtOpt: Option[ImageStack]): ImageProcessor =
    istTgtOpt match {
      case Some(istTgt) ⇒ procStk(istSrc, istTgt)
      case None ⇒ procStk(istSrc)
    }
  def procStk(istSrc: ImageStack, istTgt: ImageStack) = {
    val ipDst = genDstIp(istSrc)
    val ipsTgt = UtilImg.ist2ips(istTgt)
    UtilImg.iterIstZ(istSrc) { (ipSrc, z) ⇒ procSliInSitu(ipSrc, ipsTgt(z), ipDst, z) }
    ipDst
  }
  def procStk(istSrc: ImageStack) = {
    val ipDst = genDstIp(istSrc)
    UtilImg.iterIstZ(istSrc) { (ipSrc, z) ⇒ procSliInSitu(ipSrc, ipDst, z) }
    ipDst
  }
  /**
   * Width 256 matches the clamped intensity bins, and the height is the slice count.
   */
  private def genDstIp(istSrc: ImageStack) = ImgF.mk(256, istSrc.getSize)
  /**
   * @param ipDst : 256 x numZacc
   */
  private def procSliInSitu(ipSrc: ImageProcessor, ipTgt: ImageProcessor, ipDst: ImageProcessor, z: Int) = {
    for (i ← 0 until ipSrc.getPixelCount) {
      val intensity = math.min(math.max(math.round(ipSrc.getf(i)), 0), 255)
      // Example: a source pixel of 12.6 rounds to bin 13, which gains the target value at that
      // index in row z.
      ipDst.setf(intensity, z, ipDst.getf(intensity, z) + ipTgt.getf(i)) // accumulate
    }
  }
  /**
   * @param ipDst : 256 x nZacc
   */
  private def procSliInSitu(ipSrc: ImageProcessor, ipDst: ImageProcessor, z: Int) = {
    for (i ← 0 until ipSrc.getPixelCount) {
      val intensity = math.min(math.max(math.round(ipSrc.getf(i)), 0), 255)
      ipDst.setf(intensity, z, ipDst.getf(intensity, z) + 1) // accumulate
    }
  }
}
