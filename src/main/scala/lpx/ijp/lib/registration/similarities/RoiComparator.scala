/*
 * Copies both images into float arrays once. It then cuts equal-sized rectangles out of each image
 * at separate offsets and scores them with the supplied vector function, so one comparator can
 * score many placements.
 */
package lpx.ijp.lib.registration.similarities

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

final class RoiComparator(ipA: ImageProcessor, ipB: ImageProcessor,
                betweenVectors: (Array[Float], Array[Float]) => Float) {
  private val arrA: Array[Float] = ImgF.toArr(ipA, false)
  private val arrB: Array[Float] = ImgF.toArr(ipB, false)
  private val (numAX, numAY) = UtilImg.dim(ipA)
  private val (numBX, numBY) = UtilImg.dim(ipB)

  def getVectors(ax0: Int, ay0: Int, bx0: Int, by0: Int,
                  width: Int, height: Int): (Array[Float], Array[Float]) = {
    val n = width * height
    val vctA = Array.ofDim[Float](n)
    val vctB = Array.ofDim[Float](n)
    var vi = 0
    for (y <- (0 until height)) {
      // The row start in each flattened array uses that image's own width as the stride, so both
      // rectangles must fit inside their images.
      var ai = (ay0 + y) * numAX + ax0
      var bi = (by0 + y) * numBX + bx0
      for (x <- (0 until width)) {
        vctA(vi) = arrA(ai)
        ai += 1
        vctB(vi) = arrB(bi)
        bi += 1
        vi += 1
      }
    }
    (vctA, vctB)
  }

  def get(ax0: Int, ay0: Int, bx0: Int, by0: Int,
                  width: Int, height: Int): Float = {
    val (vctA, vctB) = getVectors(ax0, ay0, bx0, by0, width, height)
    betweenVectors(vctA, vctB)
  }
}
