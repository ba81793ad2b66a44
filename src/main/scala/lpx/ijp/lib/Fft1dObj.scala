/*
 * Performs row-wise 1D FFTs with JTransforms FloatFFT_1D. procIp turns each image row into
 * separate real and imaginary images of the full spectrum, and revProcIp inverts such a pair back
 * to a real image. main chains procIp, Fft.power and Fft.halfHoriz, while main_1d and the power
 * helpers work on a single-row image read into an array. Each transform path first sets
 * JTransforms to one thread, which is a process-wide setting.
 */
package lpx.ijp.lib

import ij.process._

import lpx.ijp.plg.filter2d.TwoPowered
import edu.emory.mathcs.jtransforms.fft._
import edu.emory.mathcs.utils.ConcurrencyUtils

import lpx.ijp.lib.Util._

object Fft1dObj extends AppBase {
  /**
   * Reference implemention 1:
   * FFT along the 1st dimension of each row of an image.
   */
  def main(args: Array[String]) {
    if (args.isEmpty) usage("< file>")
    val (ipRe, ipIm) = procIp(UtilImg.openAsIpOrRaise(args(0)))
    val ipPowerHalf = Fft.halfHoriz(Fft.power(ipRe, ipIm))
    UtilImg.saveAsTiff(ipPowerHalf, "OUT-power.tif")
  }

  /**
   * Reference implemention 2:
   * 1D FFT on a single-row image file.
   */
  def main_1d(args: Array[String]) {
    if (args.isEmpty) usage("< file>")
    val arrSrc = imgFile2Arr1d(args(0))
    val size = arrSrc.size
    require(TwoPowered.isTwoPowered(size), "not two powered")
    val fft = new FloatFFT_1D(size)
    // realForwardFull needs an array of twice the sample count, with the samples in the first
    // half.
    val arrSrc2 = padDouble(arrSrc)
    fft.realForwardFull(arrSrc2)
    // 8 samples become 16 floats, or 8 complex bins, and only the first 4 powers are printed.
    val powers = cmplxFwdOut2powerArr(arrSrc2)
    powers.foreach(println)
  }

  def procIp(ip: ImageProcessor) = {
    ConcurrencyUtils.setNumberOfThreads(1)
    val (numX, numY) = UtilImg.dim(ip)
    val (ipRe, ipIm) = (ImgF.mk(ip), ImgF.mk(ip))
    // This buffer is reused across rows: each row's numX samples are copied into its first half,
    // then realForwardFull returns numX complex values interleaved.
    val buf = new Array[Float](numX * 2)
    val fft = new FloatFFT_1D(numX)
    val ipPixs = ImgF.toArr(ip, scale=false)
    for (y <- 0 until numY) {
      val startIdx = numX * y
      Array.copy(ipPixs, startIdx, buf, 0, numX)
      fft.realForwardFull(buf)
      // Bin x goes to the same (x, y) position in both output images.
      for (x <- 0 until numX) {
        ipRe.setf(startIdx + x, buf(x * 2))
        ipIm.setf(startIdx + x, buf(x * 2 + 1))
      }
    }
    (ipRe, ipIm)
  }

  def revProcIp(ipRe: ImageProcessor, ipIm: ImageProcessor) =
    ImgF.mkRet(ipRe) { ipDst =>
      ConcurrencyUtils.setNumberOfThreads(1)
      val (numX, numY) = UtilImg.dim(ipRe)
      val buf = new Array[Float](numX * 2)
      val fft = new FloatFFT_1D(numX)
      val (ipRePixs, ipImPixs, ipDstPixs) =
        (ImgF.toArr(ipRe, scale=false),
         ImgF.toArr(ipIm, scale=false),
         ImgF.toArr(ipDst, scale=false))

      for (y <- 0 until numY) {
        val startIdx = numX * y
        for (x <- 0 until numX) {
          buf(2 * x) = ipRePixs(startIdx + x)
          buf(2 * x + 1) = ipImPixs(startIdx + x)
        }
        // Scaling divides by numX, so a forward pass followed by this inverse gives back the row;
        // only the real part is kept.
        fft.complexInverse(buf, true)
        for (x <- 0 until numX)
          ipDstPixs(startIdx + x) = buf(2 * x)
      }
    }

  def padDouble(src: Array[Float]) = {
    val ret = new Array[Float](src.size * 2)
    src.copyToArray(ret)
    ret
  }

  def cmplxFwdOut2powerArr(src: Array[Float]) = {
    // Expects realForwardFull output of a padded array, where n samples give 2n floats; size / 4
    // keeps the lower n/2 bins, so 16 floats give 4 powers.
    val dstSize = src.size / 4
    val dst = new Array[Float](dstSize)
    for (i <- 0 until dstSize) {
      val (re, im) = (src(i*2), src(i*2+1))
      dst(i) = re * re + im * im
    }
    dst
  }

  def realForwardOut2powerArr(src: Array[Float]) = {
    val dstSize = src.size / 2
    val dst = new Array[Float](dstSize)
    // In the packed realForward layout, index 0 uses only the zero-frequency real part, and src(1)
    // is not read.
    dst(0) = src(0) * src(0) // re[0] * re[0], im[0] = 0
    for (i <- 1 until dstSize) {
      val (re, im) = (src(i*2), src(i*2+1))
      dst(i) = re * re + im * im
    }
    dst
  }

  /**
   * Read an image file of a single row and a single slice into a float
   * array.
   */
  def imgFile2Arr1d(filename: String) = {
    // Fails unless the file is one row and one slice.
    val ist = UtilImg.openAsIstOrRaise(filename)
    val (numX, numY, numZ) = UtilImg.dim(ist)
    require(numY == 1 && numZ == 1, "not single dim")
    val arr = new Array[Float](numX)
    val ip = UtilImg.ist2ips(ist)(0)
    for (i <- 0 until numX)
      arr(i) = ip.getf(i)
    arr
  }
}
