/*
 * Holds a flow vector: x and y give direction, with length and angle computed lazily on first use,
 * while value carries a separate quantity whose sentinels mark zero or unavailable vectors.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.Geom

/**
 * 2D vector with double precision, represented in cartesian format.
 */
final class VectorDouble(
    val x: Double,
    val y: Double,
    /** Unit: depend on context. */
    val value: Double) {
  import VectorDouble._

  lazy val len = math.hypot(x, y)
  lazy val angle = Geom.xy2angle(x, y)
  def isZero = value == zeroValue
  def isNa = value == naValue
  def isAboveZero = value != zeroValue && value != naValue
}

object VectorDouble {
  def apply(x: Double, y: Double, value: Double) = new VectorDouble(x, y, value)
  val zeroValue = 0d
  /**
   * Sentinel checks compare only value, never x or y.
   */
  val naValue = -1d
  @inline val zero = new VectorDouble(0, 0, zeroValue)
  @inline val na = new VectorDouble(0, 0, naValue)
}
