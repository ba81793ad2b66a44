/*
 * Reduces a stack to one float image: each pixel's values across the slices form a vector, and a
 * subclass merges its distances to the east and south neighbours' vectors into one value.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

abstract class NeiPixDist(name: String) extends ProcStk {
  /** These Arrays must not be changed inside of this function.
   */
  def vects2dist(arr00: Array[Float], arrE0: Array[Float], arr0S: Array[Float]): Float

  final def titlePostfix: String = name

  final def procStk(ist: ImageStack): ImageStack = {
    UtilImg.ip2ist(genIp(ist))
  }

  final def genIp(ist: ImageStack): ImageProcessor = {
    ImgF.mkRet(ist) {
      ipDst =>
        val ipsSrc = UtilImg.ist2ips(ist)
        val (w, h, d) = UtilImg.dim(ist)

        // These buffers are refilled and reused for every pixel.
        val arrCur = new Array[Float](d)
        val arrE = new Array[Float](d)
        val arrS = new Array[Float](d)
        // The loops stop one short of each edge, so the last row and column are never written.
        for (y <- 0 until h - 1) {
          for (x <- 0 until w - 1) {
            for ((ip, z) <- ipsSrc.zipWithIndex) {
              arrCur(z) = ip.getf(x, y)
              arrE(z) = ip.getf(x + 1, y)
              arrS(z) = ip.getf(x, y + 1)
            }

            ipDst.setf(x, y, vects2dist(arrCur, arrE, arrS))
          }
        }
    }
  }

  /**
   * Euclidean distance over arr1's length: (0,0) and (3,4) give 5.
   */
  final def dist(arr1: Array[Float], arr2: Array[Float]): Float = {
    var acc = 0f
    for (i <- 0 until arr1.size) {
      val d = arr1(i) - arr2(i)
      acc += d * d
    }
    math.sqrt(acc).toFloat
  }
}
