/*
 * Gives CutLabelByConn 8-connectivity: all eight surrounding points, diagonals included, are
 * pushed, so diagonally touching pixels of equal value join one region.
 */
package lpx.ijp.plg.clust_util

import scala.collection.mutable.ArrayStack

/** 
 *  Cutting non-connecting arrears with same label into different labels.
 *  (8-connecting)
 * */
object CutLabelByConn8 extends CutLabelByConn {
  def titlePostfix: String = "clc8"
  protected
  def stackNeighbors(stack: ArrayStack[(Int, Int)], cx: Int, cy: Int) {
    stack += Tuple2(cx - 1, cy - 1)
    stack += Tuple2(cx, cy - 1)
    stack += Tuple2(cx + 1, cy - 1)
    stack += Tuple2(cx - 1, cy)
    stack += Tuple2(cx + 1, cy)
    stack += Tuple2(cx - 1, cy + 1)
    stack += Tuple2(cx, cy + 1)
    stack += Tuple2(cx + 1, cy + 1)
  }
}
