package lpx.ijp.lib

import java.awt.color.ColorSpace

/**
 * CIE L*a*b* as an AWT ColorSpace, relative to the D50 white of Java's CIEXYZ space: L* is 0..100,
 * a* and b* about -128..127. RGB goes through ColorSpace.CS_CIEXYZ.
 */
final class LabColorSpace extends ColorSpace(ColorSpace.TYPE_Lab, 3) {
  private val csXyz = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ)
  private val white = Array(0.9642, 1.0, 0.8249)
  private val eps = 216.0 / 24389.0
  private val kappa = 24389.0 / 27.0

  def fromRGB(rgb: Array[Float]): Array[Float] = fromCIEXYZ(csXyz.fromRGB(rgb))

  def toRGB(lab: Array[Float]): Array[Float] = csXyz.toRGB(toCIEXYZ(lab))

  def fromCIEXYZ(xyz: Array[Float]): Array[Float] = {
    def f(t: Double) = if (t > eps) math.cbrt(t) else (kappa * t + 16.0) / 116.0
    val Seq(fx, fy, fz) = (0 to 2).map(i => f(xyz(i) / white(i)))
    Array((116.0 * fy - 16.0).toFloat, (500.0 * (fx - fy)).toFloat, (200.0 * (fy - fz)).toFloat)
  }

  def toCIEXYZ(lab: Array[Float]): Array[Float] = {
    def fInv(t: Double) = if (t * t * t > eps) t * t * t else (116.0 * t - 16.0) / kappa
    val fy = (lab(0) + 16.0) / 116.0
    val fs = Array(fy + lab(1) / 500.0, fy, fy - lab(2) / 200.0)
    (0 to 2).map(i => (fInv(fs(i)) * white(i)).toFloat).toArray
  }
}
