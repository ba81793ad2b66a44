/*
 * Runs a forward 3D complex FFT over a stack of equal-size slices and returns an FftBuf3d that
 * keeps the JTransforms handle for a later inverse. Slices fill the real slots of a zeroed
 * interleaved array in parallel.
 */
package lpx.ijp.lib

import ij.process._

import edu.emory.mathcs.jtransforms.fft._
import edu.emory.mathcs.utils.ConcurrencyUtils

object Fft3dObj {
  def getBuf(ips: Array[ImageProcessor]): FftBuf3d = {
    val (d, fs) = calcForward(ips)
    val (numX, numY, numZ) = UtilImg.dim(ips)
    new FftBuf3d(
      numX = numX,
      numY = numY,
      numZ = numZ, 
      hdl = d,
      arr = fs)
  }

  private def calcForward(ips: Array[ImageProcessor]) = {
    val (numX, numY, numZ) = UtilImg.dim(ips)
    val numXy = numX * numY
    val fft = new FloatFFT_3D(numZ, numY, numX)
    val arr = new Array[Float](numX * numY * numZ * 2)
    // Slice z owns the floats from 2*numXy*z onward, so the parallel writes don't overlap, and the
    // imaginary slots stay zero.
    Util.parallelForeach(ips) { (ip: ImageProcessor, z: Int, threadIdx: Int) =>
      // write ip content into arr
      val start: Int = numXy * z
      for (i <- 0 until numXy)
        arr((start + i)* 2) = ip.getf(i)
    }
    ConcurrencyUtils.setNumberOfThreads(1)
    fft.complexForward(arr)
    (fft, arr)
  }

}
