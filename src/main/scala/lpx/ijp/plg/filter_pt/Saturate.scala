/*
 * Bound method that clamps an out-of-range value to the bound it crossed.
 */
package lpx.ijp.plg.filter_pt

// Bound Filter Methods /////////////////////////////////////////////
trait Saturate {
  val methodName: String = "st"

  def boundTop(v: Float, top: Float): Float = top
  def boundBottom(v: Float, bottom: Float): Float = bottom

  /**
   * Ignores v; e.g. top 10, v 13 gives 10.
   */
  def boundTop(v: Float, bottom: Float, top: Float): Float = top
  def boundBottom(v: Float, bottom: Float, top: Float): Float = bottom
}
