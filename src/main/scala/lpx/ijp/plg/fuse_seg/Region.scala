/*
 * A labeled set of pixel coordinates that can paint itself into an image, merge with another
 * region, and find the pixels on each side of a border shared with another region.
 */
package lpx.ijp.plg.fuse_seg

import lpx.ijp.lib.UtilImg
import scala.collection.mutable
import ij.process.ImageProcessor

class Region(val label: Float, val pixs: Set[(Int, Int)]) {

  val size = pixs.size

  def fillIp(ip: ImageProcessor): Unit =
    pixs.foreach { case (x, y) => ip.setf(x, y, label) }

  /** 小さい方を大きい方に合併させる。 */
  def fuse(that: Region): Region = {
    // On equal sizes, this region's label is kept.
    val (thisBig, thatSmall) =
      if (this.size >= that.size) (this, that)
      else (that, this)
    new Region(thisBig.label, thisBig.pixs ++ thatSmall.pixs)
  }

  /** @return (thisの縁, thatの縁)
    */
  def getBorderPixs(that: Region): (Set[(Int, Int)], Set[(Int, Int)]) = {
    // Recurses once with the smaller region as this, so the neighbor loop runs over fewer pixels,
    // then swaps the result back into (this, that) order.
    if (this.size > that.size) {
      val (thatBorder, thisBorder) = that.getBorderPixs(this)
      (thisBorder, thatBorder)
    } else {
      val thisBorder = mutable.HashSet[(Int, Int)]()
      val thatBorder = mutable.HashSet[(Int, Int)]()
      this.pixs.foreach {
        case (x, y) => {
          val neighbors = UtilImg.neighbors4(x, y)
          // A pixel can border several neighbors; the hash sets keep each pixel once.
          neighbors.foreach(nei => if (that.pixs.contains(nei)) {
            thisBorder.+=((x, y))
            thatBorder.+=(nei)
          })
        }
      }
      (Set.empty[(Int, Int)] ++ thisBorder, Set.empty[(Int, Int)] ++ thatBorder)
    }
  }
}
