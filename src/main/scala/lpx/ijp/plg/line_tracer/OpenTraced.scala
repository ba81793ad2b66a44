/*
 * Open traced path that can grow at either end and join another path. connectTo measures from this
 * path's head to the other path's head and tail. If the head is nearer, the other path is appended
 * reversed; otherwise it is appended as is.
 */
package lpx.ijp.plg.line_tracer

final class OpenTraced(xys: Array[(Int, Int)]) extends Traced(xys) {
  private def length(xyA: (Int, Int), xyB: (Int, Int)) = {
    val (xA, yA) = xyA
    val (xB, yB) = xyB
    math.hypot(xA - xB, yA - yB)
  }

  def connectTo(that: OpenTraced) =
    if (length(this.xys.head, that.xys.head) < length(this.xys.head, that.xys.last)) {
      new OpenTraced(this.xys ++ that.xys.reverse)
    } else {
      new OpenTraced(this.xys ++ that.xys)
    }

  /**
   * Closing repeats the first point at the end, so (a, b, c) becomes (a, b, c, a).
   */
  override def getClosed = new CloseTraced(xys ++ Array(xys.head))

  override def reverse = new OpenTraced(xys.reverse)

  override def get8Linked = new OpenTraced(get8LinkedXys)

  def addToHead(newPt: (Int, Int)): OpenTraced = new OpenTraced(Array(newPt) ++ xys)

  def addToTail(newPt: (Int, Int)): OpenTraced = new OpenTraced(xys ++ Array(newPt))

  def lengthToHead(pt: (Int, Int)): Double = length(xys.head, pt)

  def lengthToTail(pt: (Int, Int)): Double = length(xys.last, pt)
}
