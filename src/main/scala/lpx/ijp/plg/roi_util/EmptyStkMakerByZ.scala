/*
 * Builds a stack with the source's width and height, one slice deeper than the largest z.
 */
package lpx.ijp.plg.roi_util
import ij.ImageStack
import lpx.ijp.lib.{ImgBase, RoiZ, UtilImg}

object EmptyStkMakerByZ {
  def apply(ist:ImageStack,tgtRzs:Array[RoiZ]):ImageStack = {
    val (width,height,_) = UtilImg.dim(ist)
    ImgBase(ist).mkFilledIst(width,height,tgtRzs.map{_.z}.max + 1)
  }
}
