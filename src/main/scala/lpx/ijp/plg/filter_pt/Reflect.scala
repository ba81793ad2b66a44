/*
 * Bound method mirroring an out-of-range value across the bound it crossed.
 */
package lpx.ijp.plg.filter_pt

trait Reflect {
  val methodName: String = "rf"

  def boundTop(v: Float, top: Float): Float = 2 * top - v
  def boundBottom(v: Float, bottom: Float): Float = 2 * bottom - v

  /**
   * Reflects repeatedly until inside [bottom, top]; e.g. bottom 0, top 10, v 13 gives 7.
   */
  def boundTop(v: Float, bottom: Float, top: Float): Float = if (v > top) boundTop(2 * top - v, bottom, top) else if (v < bottom) boundBottom(v, bottom, top) else v
  def boundBottom(v: Float, bottom: Float, top: Float): Float = if (v > top) boundTop(v, bottom, top) else if (v < bottom) boundBottom(2 * bottom - v, bottom, top) else v
}
