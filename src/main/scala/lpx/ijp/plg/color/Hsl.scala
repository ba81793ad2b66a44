/*
 * Converts the angle to HSL hue and the radius to saturation, with lightness fixed at 0.5.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace

trait Hsl extends PolarToRgbIntBase {
  @inline final def polar2rgbInt(angle: Float, r: Float): Int = new UtilColorSpace.Hsl(angle, r, 0.5).normalize.toRgb.toInt
}
