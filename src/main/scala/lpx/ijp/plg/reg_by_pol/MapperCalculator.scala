/*
 * Fits a least-squares similarity transform tgt = (a·x + b·y + p, -b·x + a·y + q) from reference
 * points to target points, pairing the two arrays by index. All sums are computed once at
 * construction; calculate picks the scaled-rotation fit or a rigid-body variant built from the
 * same a and b.
 */
package lpx.ijp.plg.reg_by_pol

import java.awt.Point

class MapperCalculator(tgtPts: Array[Point], refPts: Array[Point]) {
  private val tgtXs = tgtPts.map(_.x.asInstanceOf[Double])
  private val tgtYs = tgtPts.map(_.y.asInstanceOf[Double])
  private val refXs = refPts.map(_.x.asInstanceOf[Double])
  private val refYs = refPts.map(_.y.asInstanceOf[Double])

  private val num = tgtPts.length
  assert(refPts.length == num, "number of points mismatch")

  private val refX_sum = refXs.sum
  private val refY_sum = refYs.sum
  private val tgtX_sum = tgtXs.sum
  private val tgtY_sum = tgtYs.sum

  // refX * tgtX + refY * tgtY
  private val xX_plus_yY_sum = {
    (0 until num).foldLeft(0.0) { (acc, i) =>
      acc + refXs(i) * tgtXs(i) + refYs(i) * tgtYs(i)
    }
  }
  // refY * tgtX - refX * tgtY
  private val yX_minus_xY_sum = {
    (0 until num).foldLeft(0.0) { (acc, i) =>
      acc + refYs(i) * tgtXs(i) - refXs(i) * tgtYs(i)
    }
  }
  // x^2 + y^2
  private val xx_plus_yy_sum = {
    (0 until num).foldLeft(0.0) { (acc, i) => acc + refXs(i) * refXs(i) + refYs(i) * refYs(i) }
  }

  def calculate(mode: Symbol): MapperBase = {
    mode match {
      case 'rigidBody      => calculateRigidBody()
      case 'scaledRotation => calculateScaledRotation()
    }
  }

  private def calculateRigidBody(): MapperRigidBody = {
    val m = calculateScaledRotation()
    new MapperRigidBody(m.a, m.b, refX_sum / num, refY_sum / num, tgtX_sum / num, tgtY_sum / num)
  }

  private def calculateScaledRotation(): MapperScaledRotation = {
    // Zero when every reference point is the same, giving non-finite coefficients. Example: ref
    // (0,0),(1,0) and tgt (0,0),(0,1) give denominator -1, a = 0, b = -1, p = q = 0, so ref (1,0)
    // maps to tgt (0,1).
    val denominator = refX_sum * refX_sum + refY_sum * refY_sum - num * xx_plus_yy_sum

    val a = (refX_sum * tgtX_sum + refY_sum * tgtY_sum - num * xX_plus_yY_sum) / denominator
    val b = (refY_sum * tgtX_sum - refX_sum * tgtY_sum - num * yX_minus_xY_sum) / denominator
    val p = (tgtX_sum - a * refX_sum - b * refY_sum) / num
    val q = (tgtY_sum - a * refY_sum + b * refX_sum) / num
    new MapperScaledRotation(a, b, p, q)
  }
}
