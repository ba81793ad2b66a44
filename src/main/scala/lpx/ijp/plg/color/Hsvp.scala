/*
 * Converts the angle to HSV hue and the radius to value, with saturation fixed at 1.0.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace

trait Hsvp extends PolarToRgbIntBase {
  @inline final def polar2rgbInt(angle: Float, r: Float): Int = new UtilColorSpace.Hsv(angle, 1.0, r).normalize.toRgb.toInt
}
