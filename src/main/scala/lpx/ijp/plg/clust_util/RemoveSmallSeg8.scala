/*
 * Gives RemoveSmallSeg 8-connectivity through UtilImg.connectedForeach8, and the title records the
 * size limit and the radius.
 */
package lpx.ijp.plg.clust_util

import ij.process.ImageProcessor
import lpx.ijp.lib.{ UtilImg }

/** 
 *  Remove small segments.
 *  (8-connecting)
 * */
class RemoveSmallSeg8(
  removeSize: Int, radius: Int
) extends RemoveSmallSeg(removeSize, radius) {
  def titlePostfix: String =
    mkTitle("rss8", removeSize, radius)
  protected
  def connectedForeach(ip: ImageProcessor, x: Int, y: Int)(
    cb: (Int, Int) => Unit
  ) {
    UtilImg.connectedForeach8(ip, x, y)(cb)
  }
}
