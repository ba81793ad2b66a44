/*
 * Maps each reference pixel to target coordinates with a rotation only, pivoting about the
 * reference centroid and placing it on the target centroid.
 */
package lpx.ijp.plg.reg_by_pol

import scala.math.hypot

import lpx.ijp.lib.ImgF

class MapperRigidBody(
    a: Double,
    b: Double,
    refX_avg: Double,
    refY_avg: Double,
    tgtX_avg: Double,
    tgtY_avg: Double
) extends MapperBase {
  def mkTgtXyIps(refNumX: Int, refNumY: Int): TargetXys = {
    val ipX = ImgF.mk(refNumX, refNumY)
    val ipY = ImgF.mk(refNumX, refNumY)

    // Divides out the fitted scale: a = 2, b = 0 gives scaler 0.5, leaving the identity rotation.
    val scaler = 1 / hypot(a, b)
    for (refY <- 0 until refNumY) {
      val y = refY - refY_avg
      for (refX <- 0 until refNumX) {
        val x = refX - refX_avg
        val tgtX = scaler * (a * x + b * y) + tgtX_avg
        val tgtY = scaler * (-b * x + a * y) + tgtY_avg
        ipX.setf(refX, refY, tgtX.asInstanceOf[Float])
        ipY.setf(refX, refY, tgtY.asInstanceOf[Float])
      }
    }
    new TargetXys(ipX, ipY)
  }
}
