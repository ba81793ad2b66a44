/*
 * Keeps the color's HSV hue and value and sets its saturation to z/(numZ-1), so z=1 of numZ=3
 * gives 0.5.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeSofHsv extends RangeChConverter {
  def imgTitle = "SofHsv"
  def atZ(chs: (Int, Int, Int), z: Int, numZ: Int) = {
    val Hsv(h, _, v) = chs2rgb(chs).toHsv
    Hsv(h, z.toDouble / (numZ - 1), v).toRgb.toInt
  }
}
