/*
 * Complex helpers for interleaved float arrays (real part at 2i, imaginary part at 2i+1) that the
 * FftBuf classes delegate to, plus image-level FFT utilities. The remaining methods convert
 * between re/im and amplitude/phase images, and they rotate spectra so the zero frequency moves
 * between the corner and the centre. The per-image methods index pixels linearly, so each paired
 * input must hold at least as many pixels as the first argument.
 */
package lpx.ijp.lib

import ij.process._

import lpx.ijp.lib.UtilImg._
import math.atan

object Fft {
  /**
   * Multiply two packed complex array, ie. the result of jtransforms,
   * and write it into an array.
   */
  def multiply(a: Array[Float], b: Array[Float], dst: Array[Float]) {
    // The length of dst sets the element count, so a and b must hold at least dst.size floats; if
    // dst has an odd trailing float, it is never written.
    val size = dst.size / 2
    // optimize on square fft output.
    if (a eq b) {
      for (i <- 0 until size) {
        val ar = a(i * 2)
        val ai = a(i * 2 + 1)
        dst(i * 2) =     ar * ar - ai * ai
        dst(i * 2 + 1) = 2 * ar * ai
      }
    } else {
      for (i <- 0 until size) {
        val ar = a(i * 2)
        val br = b(i * 2)
        val ai = a(i * 2 + 1)
        val bi = b(i * 2 + 1)
        dst(i * 2) =     ar * br - ai * bi
        dst(i * 2 + 1) = ar * bi + br * ai
      }
    }
  }

  /**
   * Computes a times conj(b) per element, with real part ar*br+ai*bi and imaginary part
   * ai*br-ar*bi; when a eq b this is |a|^2, so (3,4) gives (25, 0).
   */
  def conjugateMultiply(a: Array[Float], b: Array[Float], dst: Array[Float]) {
    val size = dst.size / 2
    // optimize on square fft output.
    if (a eq b) {
      for (i <- 0 until size) {
        val ar = a(i * 2)
        val ai = a(i * 2 + 1)
        dst(i * 2) =     ar * ar + ai * ai
        dst(i * 2 + 1) = 0f
      }
    } else {
      for (i <- 0 until size) {
        val ar = a(i * 2)
        val br = b(i * 2)
        val ai = a(i * 2 + 1)
        val bi = b(i * 2 + 1)
        dst(i * 2) =     ar * br + ai * bi
        dst(i * 2 + 1) = -ar * bi + br * ai
      }
    }
  }

  def swapQuadrants(ip: ImageProcessor): ImageProcessor =
    ImgA.dupRet(ip, false)(swapQuadrantsInSitu)

  /**
   * Exchanges diagonal quadrants through the ROI: top-right with bottom-left, then top-left with
   * bottom-right. Both crops of a pair are taken before either insert, so nothing is overwritten.
   * On a 4x4 image, pixel (3,0) ends at (1,2). With an odd width or height, the last column or row
   * stays in place. The ROI is reset at the end.
   */
  def swapQuadrantsInSitu(ip: ImageProcessor) {
    val (numX, numY) = UtilImg.dim(ip)
    val (xh, yh) = (numX / 2, numY / 2)
    ip.setRoi(xh, 0, xh, yh)
    val t1 = ip.crop
    ip.setRoi(0, yh, xh, yh)
    val t2 = ip.crop
    ip.insert(t1, 0, yh)
    ip.insert(t2, xh, 0)
    ip.setRoi(0, 0, xh, yh)
    val t3 = ip.crop
    ip.setRoi(xh, yh, xh, yh)
    val t4 = ip.crop
    ip.insert(t3, xh, yh)
    ip.insert(t4, 0, 0)
    ip.resetRoi
  }

  /**
   * Copy the left half of the image into a new float image.
   */
  def halfHoriz(ip: ImageProcessor): ImageProcessor = {
    val (numX, numY) = UtilImg.dim(ip)
    // Rejects an odd width, so the two halves are equal.
    require(numX % 2 == 0, "not even numX")
    val halfX = numX / 2
    ImgF.mkRet(halfX, numY) { ipDst => 
      for (y <- 0 until numY; x <- 0 until halfX)
        ipDst.setf(x, y, ip.getf(x, y))
    }
  }

  /**
   * Calculate fft powers.
   *
   * Note: if ip is swap-quadranted, then ret is also swap-quadranted.
   */
  def power(ipRe: ImageProcessor, ipIm: ImageProcessor): ImageProcessor =
    // Loops over ipRe's pixel count, so ipIm must be at least as large; re 3, im 4 gives 25.
    ImgF.mkRet(ipRe) { ipDst =>
      for (i <- 0 until ipRe.getPixelCount) {
        val re = ipRe.getf(i)
        val im = ipIm.getf(i)
        ipDst.setf(i, re * re + im * im)
      }
    }

  def phase(ipRe: ImageProcessor, ipIm: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ipRe) { ipDst =>
      for (i <- 0 until ipRe.getPixelCount) 
        ipDst.setf(i, scalarXy2Theta(ipRe.getf(i), ipIm.getf(i)))
    }

  /**
   * Returns an angle in [-pi/2, 3pi/2) because a negative x adds pi to atan, so (-1,-1) gives
   * 5pi/4 rather than -3pi/4; the origin gives 0.
   */
  def scalarXy2Theta(x: Float, y: Float): Float = (
    if (x > 0) atan(y / x)
    else if (x < 0) atan(y / x) + math.Pi
    else if (y > 0) math.Pi / 2
    else if (y < 0) -math.Pi / 2
    else 0d
  ).toFloat

  def polar2xy(ipAmp: ImageProcessor, ipPhase: ImageProcessor): 
  (ImageProcessor, ImageProcessor) = {
    // Both outputs are made from ipAmp by ImgF.mk, and the phase is in radians: amplitude 2 at
    // phase pi/2 gives re near 0 and im 2.
    val (ipRe, ipIm) = (ImgF.mk(ipAmp), ImgF.mk(ipAmp))
    for (i <- 0 until ipAmp.getPixelCount) {
      val (r, t) = (ipAmp.getf(i), ipPhase.getf(i))
      ipRe.setf(i, r * math.cos(t).toFloat)
      ipIm.setf(i, r * math.sin(t).toFloat)
    }
    (ipRe, ipIm)
  }

  def xy2polar(ipX: ImageProcessor, ipY: ImageProcessor):
  (ImageProcessor, ImageProcessor) = {
    // Inverts polar2xy, with the phase limited to the range of scalarXy2Theta.
    val (ipAmp, ipPhase) = (ImgF.mk(ipX), ImgF.mk(ipX))
    for (i <- 0 until ipX.getPixelCount) {
      val (x, y) = (ipX.getf(i), ipY.getf(i))
      ipAmp.setf(i, math.hypot(x,y).toFloat)
      ipPhase.setf(i, scalarXy2Theta(x, y))
    }
    (ipAmp, ipPhase)
  }

  /**
   * Swap quadrants of every slice in a copy of the stack, then swap its
   * front and back halves.
   */
  def swapQuadrants(ips: Array[ImageProcessor]): Array[ImageProcessor] = {
    val ips2 = dup(ips)
    swapQuadrantsInSitu(ips2)
    ips2
  }

  /**
   * After the per-slice swap, slice i trades places with slice i+zh, so 4 slices come out ordered
   * 2,3,0,1; with an odd count such as 5, slice 4 keeps its place.
   */
  def swapQuadrantsInSitu(ips: Array[ImageProcessor]) {
    iterIps(ips, Fft.swapQuadrantsInSitu)
    // swap top half ips with bottom half
    val zh = ips.size / 2
    for (i <- 0 until zh) {
      val a = ips(i)
      ips(i) = ips(i + zh)
      ips(i + zh) =a
    }
  }
}
