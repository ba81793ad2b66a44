/*
 * Holds the image property key that marks images carrying serialized map data.
 */
package lpx.ijp.plg.lines_angle

object Constants {
  val ImpProp = "LpxLinesAngle"
}
