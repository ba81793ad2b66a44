/*
 * Rebuilds each pixel with its CIELAB b* swept from -100 to 100 by slice, keeping L* and a*.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeBofLab extends RangeChConverter {
  override def imgTitle = "BofLab"
  override def atZ(chs: RgbTuple, z: Int, numZ: Int) =
    (chs2rgb(chs).toCieLab match {
      case CieLab(l, aStar, _) =>
        val b = 200d * z / (numZ - 1) - 100
        CieLab(l, aStar, b)
    }).toRgb.toInt
}
