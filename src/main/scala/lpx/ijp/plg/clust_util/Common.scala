/*
 * Reorders an image stack into a float array indexed [y][x][z], so that each pixel's values across
 * the slices form one vector, as LabelToVct reads them.
 */
package lpx.ijp.plg.clust_util

import ij.process.ImageProcessor
import ij.ImageStack
import lpx.ijp.lib._

object Common {
  import UtilImg.{ ist2ips, dim }

  def ist2yxzArr(ist: ImageStack): Array[Array[Array[Float]]] = ips2yxzArr(ist2ips(ist))

  def ips2yxzArr(ips: Array[ImageProcessor]): Array[Array[Array[Float]]] = {
    val(numX, numY, numZ) = dim(ips)
    val a = Array.ofDim[Float](numY, numX, numZ)
    for (y <- 0 until numY; x <- 0 until numX; z <- 0 until numZ) a(y)(x)(z) = ips(z).getf(x, y)
    a
  }
}
