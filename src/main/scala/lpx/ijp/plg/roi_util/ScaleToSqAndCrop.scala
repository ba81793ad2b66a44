/*
 * Builds a new stack of size by size slices, one per ROI in order, each the ROI's square crop
 * resized and titled with the image title, the location and the annotation.
 */
package lpx.ijp.plg.roi_util

import ij.ImageStack
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.UtilImg

class ScaleToSqAndCrop(tgtRzs: Array[RoiZ]) {
  def proc(istSrc: ImageStack, size: Int, imgTitle: String): ImageStack =
    ImgA.mkEmptyIstRet(size, size) { istDst ⇒
      val (numX, numY, numZ) = UtilImg.dim(istSrc)
      tgtRzs.foreach(rz ⇒ {
        // The annotation is the text after the first underscore, so "a_b_c" gives "b_c"; a null
        // name or one without an underscore gives "".
        val roiAnn = Option(rz.name).getOrElse("").split("_", 2) match {
          case ary if ary.size == 1 ⇒ ""
          case ary                  ⇒ ary.last
        }
        val sqRz = rz.toSqZ.toSq(numX, numY).toRoiZ
        val locStr = sqRz.locStrWithSep("-")
        istDst.addSlice(
          "%s-%s-%s".format(imgTitle, locStr, roiAnn),
          sqRz.cropSq(istSrc).resize(size, size))
      })
    }
}
