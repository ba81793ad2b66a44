/*
 * Holds all hairs that share one base pixel; size is the number of such hairs.
 */
package lpx.ijp.plg.line_shaver

case class Branch(baseX: Int, baseY: Int, hairs: Array[Hair]) {
  def size = hairs.size
}
