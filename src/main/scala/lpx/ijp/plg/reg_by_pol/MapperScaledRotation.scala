/*
 * Applies fitted coefficients a, b, p, q to every reference pixel, storing the target x and y it
 * lands on in two float images.
 */
package lpx.ijp.plg.reg_by_pol

import scala.math.atan
import scala.math.sqrt

import lpx.ijp.lib.ImgF

class MapperScaledRotation(
    val a: Double,
    val b: Double,
    p: Double,
    q: Double
) extends MapperBase {

  def scale() = sqrt(a * a + b * b)
  /**
   * Example: a = 0, b = -1 gives atan(+Infinity), which is 90 degrees.
   */
  def rotation() = Math.toDegrees(atan(-b / a))

  def mkTgtXyIps(refNumX: Int, refNumY: Int): TargetXys = {
    val ipX = ImgF.mk(refNumX, refNumY)
    val ipY = ImgF.mk(refNumX, refNumY)

    for (refY <- 0 until refNumY; refX <- 0 until refNumX) {
      val tgtX = a * refX + b * refY + p
      val tgtY = -b * refX + a * refY + q
      ipX.setf(refX, refY, tgtX.asInstanceOf[Float])
      ipY.setf(refX, refY, tgtY.asInstanceOf[Float])
    }
    new TargetXys(ipX, ipY)
  }
}
