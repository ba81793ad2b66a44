/*
 * Prepares a pre and post image pair for the masked elongation-speed search and runs it. Each
 * image's ROI becomes its mask. Images and masks are all centred on zero-filled canvases as wide
 * and tall as the larger input, so the four processors share one size. proc stacks the padded pair
 * and passes it, with the two padded masks, to ElongSpeedStkWithMask, returning that stack.
 */
package lpx.ijp.plg.root_cell_size.elong_global_search

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.ProcGenStk

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor

class ElongSpeedPair(
    sqSize: Int,
    step: Int,
    maxSpeed: Double,
    maxDelta: Double,
    impPre: ImagePlus,
    impPost: ImagePlus,
    doubleCheck: Boolean,
    debug: Boolean)
    extends ProcGenStk {
  override def titlePostfix =
    mkTitle("rep", sqSize, step, maxSpeed, maxDelta, doubleCheck)

  private def srcImpToMask(imp: ImagePlus): ImageProcessor =
    UtilRoi.getMaskOptIp(imp) match { 
      case None =>
        throw new IllegalArgumentException(f"ROI required for ${imp.getTitle}%s")
      case Some(ip) =>
        ip
    }

  /**
   * Centres ip on a zero-filled canvas of the padded size. For example, width 100 on a 110-wide
   * canvas gets offsetX 5, and odd slack puts the extra pixel on the right or bottom. An input
   * already at that size is returned itself.
   */
  private def pad(ip: ImageProcessor): ImageProcessor = {
    val (numX, numY) = UtilImg.dim(ip)
    if (numX == paddedNumX && numY == paddedNumY) ip
    else {
      val offsetX = (paddedNumX - numX) / 2
      val offsetY = (paddedNumY - numY) / 2

      val ipRet = ip.createProcessor(paddedNumX, paddedNumY)
      ipRet.setValue(0d)
      ipRet.fill()
      ipRet.insert(ip, offsetX, offsetY)

      ipRet
    }
  }

  /**
   * Must stay declared before the padded images below, because vals initialise in declaration
   * order and pad reads these sizes; declared later, pad would see 0 for both.
   */
  private val (paddedNumX, paddedNumY) = (
    math.max(impPre.getWidth, impPost.getWidth),
    math.max(impPre.getHeight, impPost.getHeight))

  private val (ipPadPre, ipPadPost, ipPadMaskPre, ipPadMaskPost) = (
    pad(impPre.getProcessor), pad(impPost.getProcessor),
    pad(srcImpToMask(impPre)), pad(srcImpToMask(impPost)))

  override def proc(): ImageStack = {
    if (debug) {
      UtilImg.show(ipPadPre, "tmp-padPre")
      UtilImg.show(ipPadPost, "tmp-padPost")
      UtilImg.show(ipPadMaskPre, "tmp-padMaskPre")
      UtilImg.show(ipPadMaskPost, "tmp-padMaskPost")
    }

    (new ElongSpeedStkWithMask(
        sqSize,
        step,
        maxSpeed,
        maxDelta,
        Array(ipPadMaskPre, ipPadMaskPost),
        doubleCheck,
        debug)).procStk(UtilImg.ips2ist(Array(ipPadPre, ipPadPost)))
  }
}
