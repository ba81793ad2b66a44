package lpx.ijp.plg.clust_util

import scala.collection.mutable.ArrayStack

/** 
 *  Cutting non-connecting arrears with same label into different labels.
 *  (4-connecting)
 * */
object CutLabelByConn4 extends CutLabelByConn {
  def titlePostfix: String = "clc4"
  protected
  def stackNeighbors(stack: ArrayStack[(Int, Int)], cx: Int, cy: Int) {
    stack += Tuple2(cx, cy - 1)
    stack += Tuple2(cx - 1, cy)
    stack += Tuple2(cx + 1, cy)
    stack += Tuple2(cx, cy + 1)
  }
}
