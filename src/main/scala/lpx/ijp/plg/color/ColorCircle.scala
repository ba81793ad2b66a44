package lpx.ijp.plg.color

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.UtilImg

/**
 * let color of each px vary along with angle and radius of polar coordinates of this px
 * angle and radius of each px is specified by the input two image processor
 *
 * input : two single type : the angle[deg] and radius
 *
 * output : colored image
 */
abstract class ColorCircle(
  angleFrom: Float, angleTo: Float,
  istRadiusOpt: Option[ImageStack], radiusFrom: Float, radiusTo: Float,
  reverse: Boolean, colorFrom: Float)
  extends ProcConvUseZ {

  private val signLut = if(reverse) -1 else 1
  private val radiusRange = radiusTo - radiusFrom
  // Both ranges divide the pixel values below, so an empty or inverted range is rejected up front.
  require(radiusRange > 0, "invalid radiusRange")
  private val angleRange = angleTo - angleFrom
  require(angleRange > 0, "invalid angleRange")
  private val angleRange360 = angleRange / 360f
  private val ipsRadiusOpt = istRadiusOpt match {
    case Some(istRadius) => Some(UtilImg.ist2ips(istRadius))
    case None => None
  }

  override final def titlePostfix = mkTitle("cc")

  override final def procSliWithZ(ipAngle: ImageProcessor, z: Int) =
    ImgC.mkRet(ipAngle)((ip) => {
      for (i <- 0 until ipAngle.getPixelCount) {
        val f = ipsRadiusOpt match {
          case Some(ipsRadius) =>
            (((ipsRadius(z).getf(i) min radiusTo) max radiusFrom) - radiusFrom) / radiusRange
          case None => 1f
        }
        // The clamped angle is stretched so its range spans 360: with 0..180, an input of 90
        // becomes 180. The result is then negated if reversed and shifted by colorFrom, so it can
        // leave [0, 360].
        val angle = signLut * (((ipAngle.getf(i) min angleTo) max angleFrom) - angleFrom) / angleRange360 + colorFrom
        ip.set(i, polar2rgbInt(angle, f))
      }
    })

  /**
   * @param angle : angle of polar coordinate, [0, 360]deg
   * @param rLevel : relative value of radius of polar coordinate, [0, 1]
   */
  protected def polar2rgbInt(angle: Float, rLevel: Float): Int
}
