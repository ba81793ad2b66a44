/*
 * Bound method wrapping out-of-range values to the opposite bound.
 */
package lpx.ijp.plg.filter_pt

trait Wrap {
  val methodName: String = "wr"

  /**
   * Shifts by top minus bottom until in range: bottom 0, top 10, v 13 gives 3.
   */
  def boundTop(v: Float, bottom: Float, top: Float): Float = if (v > top) boundTop(v - top + bottom, bottom, top) else if (v < bottom) boundBottom(v, bottom, top) else v
  def boundBottom(v: Float, bottom: Float, top: Float): Float = if (v > top) boundTop(v, bottom, top) else if (v < bottom) boundBottom(top - bottom + v, bottom, top) else v
}
