/*
 * Supplies PixWin with an HSV layout: each window goes through ImgC.asType, is converted to HSV,
 * and is stored band after band.
 */
package lpx.ijp.lib.img_recog

import ij.process.{ImageProcessor}
import lpx.ijp.lib.ImgC
import lpx.ijp.plg.color.Rgb2ColorSpace

trait PixWinHsv {
  self: PixWin =>

  protected[img_recog] def numDimFromSq(sq: Int) = sq * sq * 3

  protected[img_recog] def ipWinToVct(ipWin: ImageProcessor, dstVct: Array[Float]) {
    // convert signal values to HSV color space
    val (h, s, v) = rgb2cs.procSli(
      ImgC.asType(ipWin, false), 'HSV)

    // store the signal value
    val n = ipWin.getPixelCount
    var i = 0
    // With n = 4 pixels, pixel 1's hue, saturation and value go to indices 1, 5 and 9.
    while (i < n) {
      dstVct(i) = h.getf(i)
      dstVct(i + n) = s.getf(i)
      dstVct(i + 2 * n) = v.getf(i)
      i += 1
    }
  }

  private val rgb2cs = new Rgb2ColorSpace(false)
}
