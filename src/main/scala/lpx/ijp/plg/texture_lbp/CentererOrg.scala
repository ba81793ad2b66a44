package lpx.ijp.plg.texture_lbp

/** LBP centerer using the original center pixel */
object CentererOrg extends Centerer("Org") {
  /**
   * For nine samples, length/2 = 4, which is the pixel itself.
   */
  def apply(float9: Array[Float]): Float = float9(float9.length / 2)
}
