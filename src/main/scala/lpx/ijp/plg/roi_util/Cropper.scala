/*
 * Cuts each target ROI out of a source stack and stacks the crops into one new stack. The crops
 * keep target order and are labelled by location.
 */
package lpx.ijp.plg.roi_util

import ij._
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.RoiZ

// @export
final class Cropper(tgtRzs:Array[RoiZ]) {
  def crop(istSrc:ImageStack):ImageStack = {
    val imgBase = ImgBase(istSrc)
    // Width and height are maxed separately, so ROIs of 10x30 and 20x5 give a 20x30 output.
    val numX = tgtRzs.map(_.numX).max
    val numY = tgtRzs.map(_.numY).max
    imgBase.mkEmptyIstRet(numX, numY){ istDst =>
      for(rz <- tgtRzs) {
        val ipCrop = rz.cropSq(istSrc)
        // サイズが揃っていなければ numX x numY の画像の左上に貼り付ける。
        val ipAdd =
          if (ipCrop.getWidth == numX && ipCrop.getHeight == numY) ipCrop
          else imgBase.mkRet(numX, numY){ _.insert(ipCrop, 0, 0) }
        istDst.addSlice(rz.locStr, ipAdd)
      }
    }
  }
}
