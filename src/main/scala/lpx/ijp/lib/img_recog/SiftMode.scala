/*
 * Turns 16x16 dx/dy gradient images into numDimFromSq entries, one block per region.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor

trait SiftMode {
  def numDimPerSubRegion: Int
  def numRegion: Int
  def numDimFromSq = numDimPerSubRegion * numRegion
  def dxdyToVct(ipDx: ImageProcessor, ipDy: ImageProcessor, dstVct: Array[Float]): Unit
}
