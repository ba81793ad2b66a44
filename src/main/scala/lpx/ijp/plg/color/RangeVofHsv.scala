/*
 * Keeps the color's HSV hue and saturation and sets its value to z/(numZ-1), so z=3 of numZ=4
 * gives 1.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeVofHsv extends RangeChConverter {
  def imgTitle = "VofHsv"
  def atZ(chs: (Int, Int, Int), z: Int, numZ: Int) = {
    val Hsv(h, s, _) = chs2rgb(chs).toHsv
    Hsv(h, s, z.toDouble / (numZ - 1)).toRgb.toInt
  }
}
