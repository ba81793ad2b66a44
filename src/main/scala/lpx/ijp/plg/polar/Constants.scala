/*
 * Names the image property that carries polar conversion parameters between runs.
 */
package lpx.ijp.plg.polar

object Constants {
  val ImpProp = "LpxPolar"
}
