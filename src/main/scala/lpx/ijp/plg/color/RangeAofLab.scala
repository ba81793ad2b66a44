/*
 * Rebuilds each pixel with its CIELAB a* set by slice index, logging every conversion to standard
 * output.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace._

object RangeAofLab extends RangeChConverter {
  override def imgTitle = "AofLab"
  override def atZ(chs: RgbTuple, z: Int, numZ: Int) =
    (chs2rgb(chs).toCieLab match {
      case CieLab(l, aStar, bStar) =>
        // With numZ 5, z 2 gives 200*2/4-100 = 0.
        val lab2 = CieLab(l, 200d * z / (numZ - 1) - 100, bStar)
        val rgb = lab2.toRgb
        println(f"$l $aStar $bStar -> ${lab2.lStar} ${lab2.aStar} ${lab2.bStar} -> ${rgb.red} ${rgb.green} ${rgb.blue}")
        rgb
    }).toInt
}
