/*
 * Supplies PixWin with a grayscale layout: one float per pixel, in pixel-index order, sq * sq
 * values.
 */
package lpx.ijp.lib.img_recog

import ij.process.{ImageProcessor}

trait PixWinGray {
  self: PixWin =>

  protected[img_recog] def numDimFromSq(sq: Int) = sq * sq

  protected[img_recog] def ipWinToVct(ipWin: ImageProcessor, dstVct: Array[Float]) {
    for (i <- 0 until ipWin.getPixelCount)
      dstVct(i) = ipWin.getf(i)
  }
}
