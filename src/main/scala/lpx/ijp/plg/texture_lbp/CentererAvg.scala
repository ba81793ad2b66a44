package lpx.ijp.plg.texture_lbp

/** LBP centerer using the average of the neighbourhood */
object CentererAvg extends Centerer("Avg") {
  /**
   * The mean covers all nine samples, including the pixel itself.
   */
  def apply(float9: Array[Float]): Float = float9.sum / float9.length
}
