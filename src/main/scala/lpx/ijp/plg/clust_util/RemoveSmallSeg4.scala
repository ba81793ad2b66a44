/*
 * Gives RemoveSmallSeg 4-connectivity through UtilImg.connectedForeach4, and the title records the
 * size limit and the radius.
 */
package lpx.ijp.plg.clust_util

import ij.process.ImageProcessor
import lpx.ijp.lib.{ UtilImg }

/** 
 *  Remove small segments.
 *  (4-connecting)
 * */
class RemoveSmallSeg4(
  removeSize: Int, radius: Int
) extends RemoveSmallSeg(removeSize, radius) {
  def titlePostfix: String =
    mkTitle("rss4", removeSize, radius)
  protected
  def connectedForeach(ip: ImageProcessor, x: Int, y: Int)(
    cb: (Int, Int) => Unit
  ) {
    UtilImg.connectedForeach4(ip, x, y)(cb)
  }
}
