/*
 * Rotation-sensitive variant that returns the standard-angle code unchanged.
 */
package lpx.ijp.plg.texture_lbp

/** LBP rotation */
object RotationerVariant extends Rotationer("Var") {
  def apply(float9: Array[Float], centerIntensity: Float): Int = {
    calcAtStandardAngle(float9, centerIntensity)
  }
}
