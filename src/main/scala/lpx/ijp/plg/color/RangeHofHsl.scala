/*
 * Keeps the color's HSL saturation and lightness and sets its hue to 360*z/numZ degrees, so z=1 of
 * numZ=4 gives hue 90.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeHofHsl extends RangeChConverter {
  def imgTitle = "HofHsl"
  def atZ(chs: (Int, Int, Int), z: Int, numZ: Int) = {
    val Hsl(_, s, l) = chs2rgb(chs).toHsl
    Hsl(360d * z / numZ, s, l).toRgb.toInt
  }
}
