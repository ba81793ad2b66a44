/*
 * Turns one square window of the image into a feature vector: storeTo crops it, resizes it to
 * desc.sq pixels a side with interpolation, lets desc.ipWinToVct fill the pixel part, then
 * optionally normalizes it and appends the window center and size.
 */
package lpx.ijp.lib.img_recog

import ij.process.{ImageProcessor}
import lpx.ijp.lib.ImgBase

class PixWinForIp(
  desc: PixWin,
  ip: ImageProcessor,
  label: Option[Int],
  minWinSize: Int
)
  extends FeatureForIp(desc, ip, label, minWinSize) {

  private def cropAndResize(x0:Int, y0:Int, orgSq:Int) = {
    val ip2 = ImgBase(ip).crop(
      ip, x0, y0, orgSq, orgSq, false
    )
    ip2.setInterpolate(true)
    ip2.resize(desc.sq, desc.sq)
  }

  def storeTo(x:Int, y:Int, orgSq:Int, dstVct:Array[Float]) {
    val numPix = desc.numDimFromSq(desc.sq)
    
    // copy the signal value of each pixel
    desc.ipWinToVct(cropAndResize(x, y, orgSq), dstVct)

    if (desc.normalize) normalizePixSignal(dstVct, numPix)

    if (desc.addWinInfo) {
      // Integer division: with x 10 and orgSq 5, the stored center is 12.
      dstVct(numPix + 0) = x + orgSq / 2
      dstVct(numPix + 1) = y + orgSq / 2
      dstVct(numPix + 2) = orgSq
    }
  }

  private def normalizePixSignal(
    dstVct: Array[Float], numPix: Int
  ) {
    val sum = dstVct.sum
    // A zero sum leaves the pixel values unscaled instead of dividing by zero.
    if (sum != 0) {
      val factor = 1f / sum
      var i = 0
      while (i < numPix) {
        dstVct(i) *= factor
        i += 1
      }
    }
  }
}
