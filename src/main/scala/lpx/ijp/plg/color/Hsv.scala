/*
 * Converts the angle to HSV hue and the radius to saturation, with value fixed at 1.0.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace

trait Hsv extends PolarToRgbIntBase {
  @inline final def polar2rgbInt(angle: Float, r: Float): Int = new UtilColorSpace.Hsv(angle, r, 1.0).normalize.toRgb.toInt
}
