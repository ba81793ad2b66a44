/*
 * A path of traced pixels plus the pixel where the trace stopped, which serves as its base.
 */
package lpx.ijp.plg.line_shaver

case class Hair(baseX: Int, baseY: Int, trace: Array[(Int, Int)]) {
  def size = trace.size
  def base = (baseX, baseY)
}
