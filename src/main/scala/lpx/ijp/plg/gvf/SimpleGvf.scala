/*
 * Classic GVF weights: a constant smoothing weight mu, and a data weight equal to the squared
 * gradient magnitude.
 */
package lpx.ijp.plg.gvf

import ij.process.ImageProcessor
import Common._

final class SimpleGvf(ipEdge: ImageProcessor, mu: Float) extends Gvf(ipEdge) {
  
  val smthWgt = mkArr(dimX, dimY, (i, j) => mu)
  val dataWgt = mkArr(dimX, dimY, (i, j) => grad(j)(i) * grad(j)(i))

}
