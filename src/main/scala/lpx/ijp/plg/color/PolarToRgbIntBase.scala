package lpx.ijp.plg.color

trait PolarToRgbIntBase {
  /**
   * Implementations map a polar position (radius, angle) to one Int colour.
   */
  def polar2rgbInt(radius: Float, angle: Float): Int
}
