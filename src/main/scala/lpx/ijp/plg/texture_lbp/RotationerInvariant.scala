package lpx.ijp.plg.texture_lbp

/** LBP rotation; takes the minimum code over all eight rotations of the neighbourhood */
object RotationerInvariant extends Rotationer("Invar") {
  /**
   * This is the clockwise ring order of neighbours, matching the weights in calcAtStandardAngle.
   */
  private val idxs = Array(0, 1, 2, 5, 8, 7, 6, 3)

  def apply(float9: Array[Float], centerIntensity: Float): Int = {
    def rotate(n: Int): Array[Float] = {
      if (n == 0) {
        float9
      } else {
        val ret = new Array[Float](9)
        for ((srcIdx, i) <- idxs.zipWithIndex) {
          // Each neighbour is moved n ring steps. Slot 4 stays 0 but is never read.
          ret(idxs((i + n) % idxs.length)) = float9(srcIdx)
        }
        ret
      }
    }
    (0 until 8).map { i =>
      calcAtStandardAngle(rotate(i), centerIntensity)
    }.min
  }
}
