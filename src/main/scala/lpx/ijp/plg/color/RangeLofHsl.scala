/*
 * Keeps the color's HSL hue and saturation and sets its lightness to z/(numZ-1), so z=0 gives 0
 * and z=numZ-1 gives 1.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeLofHsl extends RangeChConverter {
  def imgTitle = "LofHsl"
  def atZ(chs: (Int, Int, Int), z: Int, numZ: Int) = {
    val Hsl(h, s, _) = chs2rgb(chs).toHsl
    Hsl(h, s, z.toDouble / (numZ - 1)).toRgb.toInt
  }
}
