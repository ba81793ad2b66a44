/*
 * Models a rectangle on one slice z, converts it to and from ImageJ Roi and RoiZ, and tests
 * whether points lie inside it. fromRoi reads the position, size and slice of an Roi through
 * UtilRoiMgr, with slice 0 when the Roi has none. toSq turns the box into a square and moves it so
 * it fits inside a frame.
 */
package lpx.ijp.lib

import ij.gui.Roi
import java.awt.Rectangle

object SqZ {
  def fromRoi(roi : Roi) : SqZ = {
    import UtilRoiMgr._
    val x = roi2x0(roi)
    val y = roi2y0(roi)
    val z = roi2z(roi) getOrElse 0
    val width = roi2width(roi)
    val height = roi2height(roi)
    SqZ(x, y, width, height, z)
  }
  def toRois(sqzs : Array[SqZ]) = {
    sqzs map (_.getRoi)
  }
}

case class SqZ(x : Int, y : Int, width : Int, height : Int, z : Int) {
  /**
   * x1 and y1 are inclusive last column and row, so a box with width 1 has x1 == x; both isContain
   * overloads test against these inclusive edges.
   */
  val x1 = x + width - 1
  val y1 = y + height - 1
  val cx = x + width / 2
  val cy = y + height / 2

  def getRoi() = new Roi(x, y, width, height)
  def rectangle = new Rectangle(x, y, width, height)

  override def toString = "SqZ(%s)" format locStr
  private lazy val locStr = toRoiZ.locStr
  def isContain(x : Int, y : Int) : Boolean =
    x >= this.x && x <= this.x1 && y >= this.y && y <= this.y1
  def isContain(x : Int, y : Int, z : Int) : Boolean =
    isContain(x, y) && z == this.z

  def toRoiZ() = new RoiZ(getRoi, z)

  import annotation.tailrec

  /**
   * The check is on the starting size, and the square side is width max height, so the square also
   * fits the frame. With numX = numY = 10 and a box at 8,0 of size 4x2, the box is squared around
   * cx=10, cy=1 to 8,-1 of size 4x4, y is clamped to 0, then x1=11 overflows by 2 and x moves to
   * 6.
   */
  def toSq(numX : Int, numY : Int) : SqZ = {
    val numXnumY = numX min numY
    require(width <= numXnumY && height <= numXnumY,  "ROI size too large")
    @tailrec
    def recur(s : SqZ) : SqZ = {
      if (s.width != s.height) {
        // 正方形にする
        // スタートを0以上にする
        // フレームからはみ出ないように位置調整
        // FIXME parhaps we need to use different centering method
        val sq = s.width max s.height
        recur(SqZ(s.cx - sq/2, s.cy - sq/2, sq, sq, s.z))
      } else if (s.x < 0 || s.y < 0) recur(SqZ(0 max s.x, 0 max s.y, s.width, s.height, s.z))
      else if (s.x1 >= numX || s.y1 >= numY) {
        val newX = s.x - (0 max (s.x1 - numX + 1))
        val newY = s.y - (0 max (s.y1 - numY + 1))
        recur(SqZ(newX, newY, s.width, s.height, s.z))
      } else s
    }
    recur(this)
  }
}
