/*
 * Rebuilds each pixel with CIELAB lightness swept from 0 to 100 by slice, keeping a* and b*.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeLofLab extends RangeChConverter {
  override def imgTitle = "LofLab"
  override def atZ(chs: RgbTuple, z: Int, numZ: Int) =
    (chs2rgb(chs).toCieLab match {
      case CieLab(_, aStar, bStar) =>
        val l = 100d * z / (numZ - 1)
        CieLab(l, aStar, bStar)
    }).toRgb.toInt
}
