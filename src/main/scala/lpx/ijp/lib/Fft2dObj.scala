/*
 * Builds FftBuf2d spectra for a single image. getBuf runs a forward real-to-complex transform. The
 * ReIm and AmpPhase variants only pack existing spectrum images into the interleaved layout
 * without transforming, optionally undoing a quadrant swap first. main saves the centred power
 * spectrum of a file as OUT.tif.
 */
package lpx.ijp.lib

import ij.process._

import edu.emory.mathcs.jtransforms.fft._
import edu.emory.mathcs.utils.ConcurrencyUtils

import lpx.ijp.lib.Util._

object Fft2dObj extends AppBase {
  def getBuf(ip: ImageProcessor): FftBuf2d = {
    val (d, fs) = calcForward(ip)
    val (numX, numY) = UtilImg.dim(ip)
    new FftBuf2d(numX, numY, hdl = d, arr = fs)
  }

  /**
   * When swapQuadrants is set, the inputs are quadrant-swapped first.
   */
  def getBufFromReIm(
    ipRe: ImageProcessor,
    ipIm: ImageProcessor,
    swapQuadrants: Boolean
  ): FftBuf2d = {
    // bind values
    val (ipRe1, ipIm1) = if (swapQuadrants) {
      (Fft.swapQuadrants(ipRe), Fft.swapQuadrants(ipIm))
    } else {
      (ipRe, ipIm)
    }

    // create empty buf and write values into it.
    val (numX, numY) = UtilImg.dim(ipRe1)
    val numXy = numX * numY
    // FloatFFT_2D takes rows first, then columns.
    val fft = new FloatFFT_2D(numY, numX)
    val arr = createFloatArr(ipRe1)
    // Pixel k fills slots 2k (real) and 2k+1 (imaginary).
    for (k <- 0 until numXy) {
      arr(k * 2) = ipRe1.getf(k)
      arr(k * 2 + 1) = ipIm1.getf(k)
    }

    new FftBuf2d(numX, numY, fft, arr)
  }

  def getBufFromAmpPhase(ipAmp: ImageProcessor, ipPhase: ImageProcessor,
    swapQuadrants: Boolean): FftBuf2d = {
      val (ipRe, ipIm) = Fft.polar2xy(ipAmp, ipPhase)
      getBufFromReIm(ipRe, ipIm, swapQuadrants)
    }

  private def createFloatArr(ip: ImageProcessor) =
    new Array[Float](ip.getPixelCount * 2)

  private def calcForward(ip: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    val numXy = numX * numY
    val fft = new FloatFFT_2D(numY, numX)
    val arr = new Array[Float](numXy * 2)
    // Real pixels fill the first half of the buffer, and realForwardFull returns the full complex
    // spectrum in the doubled buffer.
    ImgF.toArr(ip, false).copyToArray(arr)
    // disable multithreading of jtransforms
    ConcurrencyUtils.setNumberOfThreads(1)
    fft.realForwardFull(arr)
    (fft, arr)
  }

  def main(args: Array[String]) {
    if (args.isEmpty) usage("< file>")
    UtilImg.saveAsTiff(
      Fft2dObj.getBuf(UtilImg.openAsIpOrRaise(args(0))).getPowerIp(true),
      "OUT.tif")
  }
}
