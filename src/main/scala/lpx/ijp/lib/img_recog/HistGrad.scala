/*
 * Describes a gradient-orientation histogram feature over a 64-pixel square window, and hands each
 * image to HistGradForIp with winPix as the minimum window size.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor

// assume 32-bits float
class HistGrad(
  val addWinInfo: Boolean,
  val nBinAngle: Int,
  val posnegInvariant: Boolean)
extends Feature {

  val cellPix1d = 8
  val blkCell1d = 2
  private[this] val blkCell2d = blkCell1d * blkCell1d
  private[this] val winCell1d = 8
  val winOvBlk1d = winCell1d - (blkCell1d - 1)
  private[this] val winOvBlk2d = winOvBlk1d * winOvBlk1d
  val winPix = cellPix1d * winCell1d
  override def numDim = nDimViaPix + (if (addWinInfo) 3 else 0)

  val maxAngle = if (posnegInvariant) 180.0 else 360.0
  val angleBinWidth = maxAngle / nBinAngle
  val nFtPerBlk = blkCell2d * nBinAngle
  /**
   * With nBinAngle 9, there are 7*7 overlapping blocks of 36 values each, giving 1764 dimensions,
   * plus 3 when addWinInfo is set.
   */
  val nDimViaPix = winOvBlk2d * nFtPerBlk

  override def mkExtractor(ip: ImageProcessor, label: Option[Int]) =
    new HistGradForIp(this, ip, label, winPix)

}
