package lpx.ijp.plg.color

trait PolarToRgbIntBase {
  /**
   * Implementations map a polar position (angle, radius) to one Int colour.
   */
  def polar2rgbInt(angle: Float, r: Float): Int
}
