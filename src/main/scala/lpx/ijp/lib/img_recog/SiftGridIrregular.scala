/*
 * Sixteen overlapping unit-weighted squares: eight 8x8 ringing the field, then four 4x4 and four
 * 2x2 about its centre.
 */
package lpx.ijp.lib.img_recog

object SiftGridIrregular extends SiftGrid {
  val x0s = Array(0, 4, 8, 8, 8, 4, 0, 0, 4, 8, 8, 4, 6, 8, 8, 6)
  val y0s = Array(0, 0, 0, 4, 8, 8, 8, 4, 4, 4, 8, 8, 6, 6, 8, 8)
  val n0s = Array(8, 8, 8, 8, 8, 8, 8, 8, 4, 4, 4, 4, 2, 2, 2, 2)

  def getWeight(x: Int, y: Int) = 1.0f
}
