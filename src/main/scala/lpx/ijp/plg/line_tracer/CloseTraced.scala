/*
 * Closed traced path whose reverse and 8-linked forms stay closed.
 */
package lpx.ijp.plg.line_tracer

final class CloseTraced(xys: Array[(Int, Int)]) extends Traced(xys) {
  override def getClosed = this

  override def reverse = new CloseTraced(xys.reverse)

  override def get8Linked = new CloseTraced(get8LinkedXys)
}
