/*
 * Tiles the 16x16 field into sixteen 4x4 cells and weights each pixel by the Gaussian.getFunc
 * value at its distance from the centre, computed once.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib._

object SiftGridNormal extends SiftGrid {
  val x0s = Array(0, 4, 8, 12, 0, 4, 8, 12, 0, 4, 8, 12, 0, 4, 8, 12)
  val y0s = Array(0, 0, 0, 0, 4, 4, 4, 4, 8, 8, 8, 8, 12, 12, 12, 12)
  val n0s = Array(4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4)

  private val ipGauss = ImgF.mkRet(16, 16) { ip =>
    val f = Gaussian.getFunc(0.0, 8.0)
    for (y <- 0 until 16; x <- 0 until 16) {
      // The 0.5 offset measures from pixel centres, so pixels (7,7) and (8,8) both sit about 0.71
      // from the centre.
      ip.setf(x, y, f(math hypot (x - 8.0 + 0.5, y - 8.0 + 0.5)).toFloat)
    }
  }

  def getWeight(x: Int, y: Int) = ipGauss getf (x, y)
}
