/*
 * Reads radius, shift and skipZero from the user, then builds a ShiftDif from them for a
 * gray-image run.
 */
package lpx.ijp.plg.shift_dif

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val radius = arg("radius", 3)
  private val shift = arg("shift", 3)
  private val skipZero = arg("skipZero", true)

  override def config(argStr: String) = runWithGray{imp => {
    input(radius, shift, skipZero, sep0, overwrite)
    new ShiftDif(radius(), shift(), skipZero())
  }}
}
