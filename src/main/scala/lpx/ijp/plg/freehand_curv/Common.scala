/*
 * Builds a stack with curvature, angle and intensity slices for an image, and turns measured
 * points into index and value arrays for plotting.
 */
package lpx.ijp.plg.freehand_curv

import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.ImgF

object Common {

  def mkIst(imp: ImagePlus): ImageStack = ImgF.mkEmptyIstRet(imp) { ist =>
    ist.addSlice("curvature", ImgF.mk(imp))
    ist.addSlice("angle", ImgF.mk(imp))
    ist.addSlice("intensity", ImgF.mk(imp))
  }

  def mkIdxArr(ms: Array[Measured]): Array[Double] = (0.0 until ms.size.toDouble by 1.0).toArray

  def mkValueArr(ms: Array[Measured], getter: Measured => Float) = ms.map(m => getter(m).toDouble)

}
