/*
 * Resamples a target image onto the grid of the coordinate maps ipX and ipY: each destination
 * pixel reads the target at the coordinates stored for it. RGB input is split into channels, each
 * resampled as grayscale, then merged.
 */
package lpx.ijp.plg.reg_by_pol

import scala.math.round
import scala.math.min
import scala.math.max

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

class TargetXys(ipX: ImageProcessor, ipY: ImageProcessor) {
  def apply(ipTgt: ImageProcessor, interpolationMethod: Int): ImageProcessor = {
    if (ImgBase.isRgb(ipTgt)) applyToRgb(ipTgt, interpolationMethod)
    else applyToGrayscale(ipTgt, interpolationMethod)
  }

  private def applyToRgb(ipTgt: ImageProcessor, interpolationMethod: Int) = {
    val (ipTgtR, ipTgtG, ipTgtB) = ImgC.split(ipTgt)
    val ipDstR = applyToGrayscale(ipTgtR, interpolationMethod)
    val ipDstG = applyToGrayscale(ipTgtG, interpolationMethod)
    val ipDstB = applyToGrayscale(ipTgtB, interpolationMethod)
    ImgC.merge(ipDstR, ipDstG, ipDstB)
  }

  private def applyToGrayscale(ipTgt: ImageProcessor, interpolationMethod: Int) = {
    val (tgtNumX, tgtNumY) = UtilImg.dim(ipTgt)
    val (dstNumX, dstNumY) = UtilImg.dim(ipX)
    val ipDst = ImgF.mk(dstNumX, dstNumY)
    ipTgt.setInterpolationMethod(interpolationMethod)
    for (dstY <- 0 until dstNumY; dstX <- 0 until dstNumX) {
      val tgtX = ipX.getf(dstX, dstY)
      // Destination pixels whose coordinates fall outside the target are not written and keep the
      // value ImgF.mk gave them.
      if (tgtX >= 0 && tgtX < tgtNumX) {
        val tgtY = ipY.getf(dstX, dstY)
        if (tgtY >= 0 && tgtY < tgtNumY) {
          // 0: nearest neighbor
          val value = if (interpolationMethod == 0) {
            // Clamping is needed because rounding can reach the edge: x = 9.6 in a 10-wide image
            // rounds to 10, which is clamped to 9.
            ipTgt.getf(
              min(max(round(tgtX), 0), tgtNumX - 1),
              min(max(round(tgtY), 0), tgtNumY - 1))
          } else ipTgt.getInterpolatedPixel(tgtX, tgtY).toFloat
          ipDst.setf(dstX, dstY, value)
        }
      }
    }
    ipDst
  }

  def toIps() = Array(ipX, ipY)
}
