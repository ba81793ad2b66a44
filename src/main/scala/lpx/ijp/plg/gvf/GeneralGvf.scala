/*
 * Weights smoothing by exp(-(grad/K)^2), rescaled to the range 0 to 0.2; the data term gets the
 * remainder.
 */
package lpx.ijp.plg.gvf

import ij.process.ImageProcessor
import Common._

/**
 * 
 * General Gradient Vector Flow
 * 
 */
final class GeneralGvf(ipEdge: ImageProcessor, K: Float) extends Gvf(ipEdge) {
  
  val smthWgt = {
    val wgt = mkArr(dimX, dimY, (i, j) => math.exp(- math.pow(grad(j)(i) / K, 2)).toFloat)
    normalizeInSitu(wgt, 0.2f)
    wgt
  }
  val dataWgt = mkArr(dimX, dimY, (i, j) => 1 - smthWgt(j)(i))

}
