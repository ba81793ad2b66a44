/*
 * Enhances line-like structures in a slice by convolving it once with each of four 9x9 directional
 * kernels, then merging the four responses with ImgPrj.max so every pixel keeps its strongest
 * oriented response.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgPrj
import lpx.ijp.lib.ProcConv

object EnchanceLine extends ProcConv {
  /**
   * Each 81-entry kernel puts a ridge of 4 along one direction, flanked by 1, 0, -1, -2 on both
   * sides: horizontal, anti-diagonal, vertical and main diagonal in that order. The horizontal and
   * vertical kernels sum to zero, so flat areas give zero in those two directions.
   */
  private final val kernels = Array(
    Array(
      -2f, -2f, -2f, -2f, -2f, -2f, -2f, -2f, -2f,
      -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f,
      0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
      1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f,
      4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f,
      1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f,
      0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
      -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f,
      -2f, -2f, -2f, -2f, -2f, -2f, -2f, -2f, -2f),
    Array(
      0f, 0f, 0f, 0f, -2f, -1f, 0f, 0f, 0f,
      0f, 0f, 0f, -2f, -1f, 0f, 1f, 0f, 0f,
      0f, 0f, -2f, -1f, 0f, 1f, 4f, 1f, 0f,
      0f, -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f, 0f,
      0f, 1f, 4f, 1f, 0f, -1f, -2f, 0f, 0f,
      0f, 0f, 1f, 0f, -1f, -2f, 0f, 0f, 0f,
      0f, 0f, 0f, -1f, -2f, 0f, 0f, 0f, 0f),
    Array(
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f),
    Array(
      0f, 0f, 0f, -1f, -2f, 0f, 0f, 0f, 0f,
      0f, 0f, 1f, 0f, -1f, -2f, 0f, 0f, 0f,
      0f, 1f, 4f, 1f, 0f, -1f, -2f, 0f, 0f,
      -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f, 0f,
      -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f, -2f,
      0f, -2f, -1f, 0f, 1f, 4f, 1f, 0f, -1f,
      0f, 0f, -2f, -1f, 0f, 1f, 4f, 1f, 0f,
      0f, 0f, 0f, -2f, -1f, 0f, 1f, 0f, 0f,
      0f, 0f, 0f, 0f, -2f, -1f, 0f, 0f, 0f))
  // This runs when the object is initialised, so a failing check throws IllegalArgumentException
  // on first use of EnchanceLine.
  kernels.foreach { k =>
    require(isValidKernel(k), "invalid kernel size")
  }

  private def isValidKernel(k: Array[Float]) = if (Math.round(Math.pow(Math.sqrt(k.length), 2)).toInt == k.length) true else false

  override def titlePostfix = mkTitle("encl")

  override def procSli(ip: ImageProcessor): ImageProcessor = {
    ImgPrj.procIps(kernels.map { k =>
      ImgF.dupRet(ip, false) { ipDst =>
        // The kernel side comes from its length, e.g. 81 entries give sqrt 9.0, so width and
        // height are both 9.
        val size = Math.round(Math.sqrt(k.length)).toInt
        ipDst.convolve(k, size, size)
      }
    }, ImgPrj.max)
  }
}
