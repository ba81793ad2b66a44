/*
 * Keeps the color's HSL hue and lightness and sets its saturation to z/(numZ-1), so z=2 of numZ=5
 * gives 0.5.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeSofHsl extends RangeChConverter {
  def imgTitle = "SofHsl"
  def atZ(chs: (Int, Int, Int), z: Int, numZ: Int) = {
    val Hsl(h, _, l) = chs2rgb(chs).toHsl
    Hsl(h, z.toDouble / (numZ - 1), l).toRgb.toInt
  }
}
