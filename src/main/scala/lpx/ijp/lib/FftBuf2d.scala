package lpx.ijp.lib

import ij.process._

import edu.emory.mathcs.jtransforms.fft._
import edu.emory.mathcs.utils.ConcurrencyUtils

/**
 * Fft 2d output buffer.
 */
class FftBuf2d(numX: Int, numY: Int, val hdl: FloatFFT_2D, val arr: Array[Float]) {
  /**
   * arr holds numXy interleaved complex pairs. Pixel i maps to arr(2i) for re and arr(2i+1) for
   * im.
   */
  private val numXy = numX * numY
  private val size = arr.size

  def dup: FftBuf2d = dup(arr.clone)

  /**
   * The new buffer gets its own FloatFFT_2D, not a shared hdl.
   */
  def dup(a: Array[Float]) = new FftBuf2d(numX, numY, new FloatFFT_2D(numY, numX), a)

  /**
   * Fft.multiply reads each pair before writing it, so dst may be this or other.
   */
  def multiplyInto(other: FftBuf2d, dst: FftBuf2d) = 
    Fft.multiply(this.arr, other.arr, dst.arr)

  /** Multiply this buffer with another one and write result
   * in-situ. */
  def multiplyInSitu(other: FftBuf2d) = multiplyInto(other, this)

  /** Multiply this buffer with another one and write result
   * in a new buffer. */
  def multiply(other: FftBuf2d) = {
    val newArr = new Array[Float](size)
    Fft.multiply(this.arr, other.arr, newArr)
    dup(newArr)
  }

  def conjugateMultiplyInto(other: FftBuf2d, dst: FftBuf2d) =
    Fft.conjugateMultiply(this.arr, other.arr, dst.arr)

  /** Multiply this buffer with conjugate of another one and write result
   * in-situ. */
  def conjugateMultiplyInSitu(other: FftBuf2d) = conjugateMultiplyInto(other, this)

  /** Multiply this buffer with conjugate of another one and write result
   * in a new buffer. */
  def conjugateMultiply(other: FftBuf2d) = {
    val newArr = new Array[Float](size)
    Fft.conjugateMultiply(this.arr, other.arr, newArr)
    dup(newArr)
  }

  def readReImFromIp(ipRe: ImageProcessor, ipIm: ImageProcessor,
                     swapQ: Boolean) {
    readReFromIp(ipRe, swapQ)
    readImFromIp(ipIm, swapQ)
  }

  def readReFromIp(ipSrc: ImageProcessor, swapQ: Boolean) {
    // For even dimensions, a quadrant swap is its own inverse, so this undoes the centring that
    // get(true) applies.
    val src = if (swapQ) Fft.swapQuadrants(ipSrc) else ipSrc
    // Only the real slots are written; the imaginary slots keep their previous content.
    for (i <- 0 until numXy) arr(i * 2) = src.getf(i)
  }

  def readImFromIp(ipSrc: ImageProcessor, swapQ: Boolean) {
    val src = if (swapQ) Fft.swapQuadrants(ipSrc) else ipSrc
    for (i <- 0 until numXy) arr(i * 2 + 1) = src.getf(i)
  }

  def readAmpPhaseFromIp(ipAmp: ImageProcessor, ipPhase: ImageProcessor,
    swapQ: Boolean) {
    // allocate variables
    val (amp, phase) = 
      if (swapQ) (Fft.swapQuadrants(ipAmp), Fft.swapQuadrants(ipPhase))
      else (ipAmp, ipPhase)
    for (i <- 0 until numXy) {
      val (r, t) = (amp.getf(i), phase.getf(i))
      // Polar values are converted to cartesian form: re = r cos t, im = r sin t.
      arr(i * 2) = (r * math.cos(t)).toFloat
      arr(i * 2 + 1) = (r * math.sin(t)).toFloat
    }
  }

  def writeReToIp(ipDst: ImageProcessor) =
    for (i <- 0 until numXy) ipDst.setf(i, arr(i * 2))

  def writeImToIp(ipDst: ImageProcessor) =
    for (i <- 0 until numXy) ipDst.setf(i, arr(i * 2 + 1))

  def writeAmpToIp(ipDst: ImageProcessor) =
    for (i <- 0 until numXy) ipDst.setf(i, math.hypot(arr(i * 2), arr(i * 2 + 1)).toFloat)

  def writePhaseToIp(ipDst: ImageProcessor) =
    for (i <- 0 until numXy) 
      ipDst.setf(i, Fft.scalarXy2Theta(arr(i * 2), arr(i * 2 + 1)))

  def writePowerToIp(ipDst: ImageProcessor) =
    for (i <- 0 until numXy) {
      val re = arr(i * 2)
      val im = arr(i * 2 + 1)
      ipDst.setf(i, re * re + im * im)
    }

  /** Internal helper to impl the apis below. */
  private def get(swapQuadrants: Boolean)(
    procInSitu: ImageProcessor => Unit
  ) = ImgF.mkRet(numX, numY) { ipDst =>
    procInSitu(ipDst)
    // The swap is applied after filling, so the output is centred and the buffer itself is
    // untouched.
    if (swapQuadrants) Fft.swapQuadrantsInSitu(ipDst)
  }

  def getReIp(swapQ: Boolean): ImageProcessor =
    get(swapQ)(writeReToIp)

  def getImIp(swapQ: Boolean): ImageProcessor =
    get(swapQ)(writeImToIp)

  def getAmpIp(swapQ: Boolean): ImageProcessor =
    get(swapQ)(writeAmpToIp)

  def getPhaseIp(swapQ: Boolean): ImageProcessor =
    get(swapQ)(writePhaseToIp)

  def getPowerIp(swapQ: Boolean): ImageProcessor =
    get(swapQ)(writePowerToIp)

  /**
   * If destroyArr is set, do inverse in-place, ie the content of arr is
   * destroyed; else work on a copy.
   */
  def writeInvToIp(ipDst: ImageProcessor, destroyArr: Boolean) {
    if (destroyArr) {
      // This sets the jtransforms thread count for the whole process.
      ConcurrencyUtils.setNumberOfThreads(1)
      // Scaling divides by numXy, so forward then inverse restores the input. Only the real part
      // is kept.
      hdl.complexInverse(arr, true)
      writeReToIp(ipDst)
    } else {
      // The inverse runs on a clone, so this.arr keeps the frequency data.
      dup.writeInvToIp(ipDst, true)
    }
  }

  def getInvIp(destroyArr: Boolean): ImageProcessor =
    ImgF.mkRet(numX, numY) { ipDst =>
      writeInvToIp(ipDst, destroyArr)
    }
}
