/*
 * Keeps the color's HSV saturation and value and sets its hue to 360*z/numZ degrees, so z=2 of
 * numZ=8 gives hue 90.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeHofHsv extends RangeChConverter {
  def imgTitle = "HofHsv"
  def atZ(chs: (Int, Int, Int), z: Int, numZ: Int) = {
    val Hsv(_, s, v) = chs2rgb(chs).toHsv
    Hsv(360d * z / numZ, s, v).toRgb.toInt
  }
}
