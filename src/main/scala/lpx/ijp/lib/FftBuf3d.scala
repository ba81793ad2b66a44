package lpx.ijp.lib

import ij.process._

import edu.emory.mathcs.jtransforms.fft._
import edu.emory.mathcs.utils.ConcurrencyUtils

/**
 * Fft 3d output buffer.
 */
class FftBuf3d(
  numX: Int, numY: Int, numZ: Int,
  val hdl: FloatFFT_3D, val arr: Array[Float]
) {
  /**
   * arr holds interleaved complex values, numX * numY * numZ pairs in total. Slice z starts at
   * pair z * numXy.
   */
  private val numXy = numX * numY
  private val size = arr.size

  def dup: FftBuf3d = dup(arr.clone)

  /**
   * The new buffer gets its own FloatFFT_3D with the same dimension order, not the shared hdl.
   */
  def dup(a: Array[Float]) = new FftBuf3d(
    numX, numY, numZ,
    new FloatFFT_3D(numZ, numY, numX),
    a
  )

  /**
   * Fft.multiply reads each pair before writing it, so dst may be this or other.
   */
  def multiplyInto(other: FftBuf3d, dst: FftBuf3d) =
      Fft.multiply(this.arr, other.arr, dst.arr)

  /** Multiply this buffer with another one and write result
   * in-situ. */
  def multiplyInSitu(other: FftBuf3d) = multiplyInto(other, this)

  /** Multiply this buffer with another one and write result
   * in a new buffer. */
  def multiply(other: FftBuf3d) = {
    val newArr = new Array[Float](size)
    Fft.multiply(this.arr, other.arr, newArr)
    dup(newArr)
  }

  def conjugateMultiplyInto(other: FftBuf3d, dst: FftBuf3d) =
    Fft.conjugateMultiply(this.arr, other.arr, dst.arr)

  /** Multiply this buffer with conjugate of another one and write result
   * in-situ. */
  def conjugateMultiplyInSitu(other: FftBuf3d) = 
      conjugateMultiplyInto(other, this)

  /** Multiply this buffer with conjugate of another one and write result
   * in a new buffer. */
  def conjugateMultiply(other: FftBuf3d) = {
    val newArr = new Array[Float](size)
    Fft.conjugateMultiply(this.arr, other.arr, newArr)
    dup(newArr)
  }

  def writeReToIps(ipsDst: Array[ImageProcessor]) = Util.parallelForeach(
    ipsDst) { (ipDst: ImageProcessor, z: Int, thr: Int) =>
      // With numX=4 and numY=3, slice 2 starts at pair 24, which is float 48. ipsDst may not have
      // more than numZ slices. Each thread writes only its own ipDst.
      val start: Int = z * numXy
      for (i <- 0 until numXy) ipDst.setf(i, arr((start + i) * 2))
    }

  def writeImToIps(ipsDst: Array[ImageProcessor]) = Util.parallelForeach(
    ipsDst) { (ipDst: ImageProcessor, z: Int, thr: Int) =>
      val start: Int = z * numXy
      for (i <- 0 until numXy) ipDst.setf(i, arr((start + i) * 2 + 1))
    }

  def writeAmpToIps(ipsDst: Array[ImageProcessor]) = Util.parallelForeach(
    ipsDst) { (ipDst: ImageProcessor, z: Int, thr: Int) =>
      val start: Int = z * numXy
      for (i <- 0 until numXy) {
        val re = arr((start + i) * 2)
        val im = arr((start + i) * 2 + 1)
        ipDst.setf(i, math.hypot(re, im).toFloat)
      }
    }

  def writePhaseToIps(ipsDst: Array[ImageProcessor]) = Util.parallelForeach(
    ipsDst) { (ipDst: ImageProcessor, z: Int, thr: Int) =>
      val start: Int = z * numXy
      for (i <- 0 until numXy) {
        val re = arr((start + i) * 2)
        val im = arr((start + i) * 2 + 1)
        ipDst.setf(i, Fft.scalarXy2Theta(re, im))
      }
    }

  def writePowerToIps(ipsDst: Array[ImageProcessor]) = Util.parallelForeach(
    ipsDst) { (ipDst: ImageProcessor, z: Int, thr: Int) =>
      val start: Int = z * numXy
      for (i <- 0 until numXy) {
        val re = arr((start + i) * 2)
        val im = arr((start + i) * 2 + 1)
        ipDst.setf(i, re * re + im * im)
      }
    }

  /** Creates and return an array of empty image processors, float type. */
  private def createEmptyIps = 
    Range(0, numZ).map(_=> ImgF.mk(numX, numY)).toArray

  /** Internal helper to impl the apis below. */
  private def get(swapQuadrants: Boolean)(
    procInSitu: Array[ImageProcessor] => Unit
  ) = {
    val ipsDst = createEmptyIps
    procInSitu(ipsDst)
    // The swap comes after filling, and exchanges both the in-plane quadrants and the front and
    // back slice halves.
    if (swapQuadrants) Fft.swapQuadrantsInSitu(ipsDst)
    ipsDst
  }

  def getReIps(swapQ: Boolean): Array[ImageProcessor] =
    get(swapQ)(writeReToIps)

  def getImIps(swapQ: Boolean): Array[ImageProcessor] =
    get(swapQ)(writeImToIps)

  def getAmpIps(swapQ: Boolean): Array[ImageProcessor] =
    get(swapQ)(writeAmpToIps)

  def getPhaseIps(swapQ: Boolean): Array[ImageProcessor] =
    get(swapQ)(writePhaseToIps)

  def getPowerIps(swapQ: Boolean): Array[ImageProcessor] =
    get(swapQ)(writePowerToIps)

  /**
   * If destroyArr is set, do inverse in-place, ie the content of arr is
   * destroyed; else work on a copy.
   */
  def writeInvToIps(
    ipsDst: Array[ImageProcessor],
    destroyArr: Boolean)
  {
    if (destroyArr) {
      // This sets the jtransforms thread count for the whole process, not only for hdl.
      ConcurrencyUtils.setNumberOfThreads(1)
      // With scaling on, the output is divided by the element count, so a forward transform
      // followed by this one restores the input values.
      hdl.complexInverse(arr, true)
      // Only the real part reaches ipsDst; the imaginary residue is dropped.
      writeReToIps(ipsDst)
    } else {
      // The inverse runs on a clone, so this.arr keeps the frequency data.
      dup.writeInvToIps(ipsDst, true)
    }
  }

  def getInvIps(
    destroyArr: Boolean
  ): Array[ImageProcessor] = {
    val ipsDst = createEmptyIps
    writeInvToIps(ipsDst, destroyArr)
    ipsDst
  }
  
}
