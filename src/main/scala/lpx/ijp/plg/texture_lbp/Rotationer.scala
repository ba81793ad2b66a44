package lpx.ijp.plg.texture_lbp

/** LBP rotation */
abstract class Rotationer(val postfix: String) {
  def apply(float9: Array[Float], centerIntensity: Float): Int

  /**
   * Visits neighbours clockwise from top-left as bits 0 to 7; only strictly greater values set a
   * bit, so ties give 0. With only top-right and bottom brighter, the code is 4 + 32 = 36.
   */
  final protected def calcAtStandardAngle(float9: Array[Float], centerIntensity: Float): Int = {
    var acc: Int = 0
    if (float9(0) > centerIntensity) acc += 1 //    0 1 2     1   2   4
    if (float9(1) > centerIntensity) acc += 2 //    3 4 5   128       8
    if (float9(2) > centerIntensity) acc += 4 //    6 7 8    64  32  16
    if (float9(5) > centerIntensity) acc += 8
    if (float9(8) > centerIntensity) acc += 16
    if (float9(7) > centerIntensity) acc += 32
    if (float9(6) > centerIntensity) acc += 64
    if (float9(3) > centerIntensity) acc += 128
    acc
  }
}
