/*
 * Computes a gradient vector flow field from an edge image: Sobel gradients of the
 * range-normalized image seed the two components, and proc relaxes them over a given number of
 * explicit iterations. Subclasses define smthWgt and dataWgt; because this constructor runs first,
 * grad already exists when they are built. getIst returns both components as a two-slice stack.
 */
package lpx.ijp.plg.gvf

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.stk_filter.Range1
import Common._

/**
 * 
 * Gradient Vector Flow
 * 
 */
abstract class Gvf(ipEdge: ImageProcessor) {
  
  val smthWgt: Array[Array[Float]]
  val dataWgt: Array[Array[Float]]
  
  final val (dimX, dimY) = UtilImg.dim(ipEdge)
  
  private val ipEdgeNorm = new Range1(None).procSli(ipEdge)
  private val gradX = {
    val ip = ipEdgeNorm.duplicate
    // Sobel x kernel divided by 4, so a step from 0 to 1 gives a gradient of 1.
    ip.convolve(Array(-1, 0, 1, -2, 0, 2, -1, 0, 1) map {_.toFloat / 4}, 3, 3)
    UtilImg.ipToArr(ip)
  }
  private val gradY = {
    val ip = ipEdgeNorm.duplicate
    ip.convolve(Array(-1, -2, -1, 0, 0, 0, 1, 2, 1) map {_.toFloat / 4}, 3, 3)
    UtilImg.ipToArr(ip)
  }
  
  final val grad = mkArr(dimX, dimY, (i, j) => Math.hypot(gradX(j)(i), gradY(j)(i)).toFloat)

  // u, v are dst, gradX, gradY are src
  private val arrU = copyArr(gradX)
  private val arrV = copyArr(gradY)
  
  def proc(iter: Int) {
    for (i <- 0 until iter) {
      UtilIj.showStatus(f"Iterating ${i + 1} / ${iter}...")
      step()
    }
  }
  
  def getIst() = UtilImg.ips2ist(
    Array(UtilImg.arrToIp(arrU), UtilImg.arrToIp(arrV)), Array("Gvf-x", "Gvf-y"))
    
  /** each component is computed into a separate tmp array by its own thread, then copied back */
  private def step() {
    Util.parallelIter(2)((idx, thr) => idx match {
      case 0 =>
        val uTmp = mkArr(dimX, dimY, (i, j) => {
          val (iMinus, iPlus, jMinus, jPlus) = idxToNbr(i, j)
          // Weighted Laplacian smoothing minus a pull toward gradX; it reads only old arrU values,
          // so the result doesn't depend on pixel order.
          arrU(j)(i) + smthWgt(j)(i) * (arrU(j)(iMinus) + arrU(j)(iPlus) + arrU(jMinus)(i) + arrU(jPlus)(i) - 4 * arrU(j)(i)) - 
            dataWgt(j)(i) * (arrU(j)(i) - gradX(j)(i))
        })
        copyArr(uTmp, arrU)
      case 1 => 
        val vTmp = mkArr(dimX, dimY, (i, j) => {
          val (iMinus, iPlus, jMinus, jPlus) = idxToNbr(i, j)
          arrV(j)(i) + smthWgt(j)(i) * (arrV(j)(iMinus) + arrV(j)(iPlus) + arrV(jMinus)(i) + arrV(jPlus)(i) - 4 * arrV(j)(i)) - 
            dataWgt(j)(i) * (arrV(j)(i) - gradY(j)(i))
        })
        copyArr(vTmp, arrV)
      }
    )
    }
  
  /**
   * Reflects at the borders, e.g. dimX=5 and i=4 give iPlus=3; each dimension must be at least 2.
   */
  @inline private def idxToNbr(i: Int, j: Int) = (
    if(i == 0) 1 else i - 1,
    if(i == dimX - 1) dimX - 2 else i + 1,
    if(j == 0) 1 else j - 1,
    if(j == dimY - 1) dimY - 2 else j + 1
  )
  
}
