/*
 * Gives a point a dominant gradient orientation in degrees at a given scale. Haar-like x and y
 * responses are sampled on a disc around the point and weighted by a Gaussian of their distance. A
 * 60 degree sliding window over their angles then picks the sector whose summed vector is longest,
 * and the angle of that vector is the result. procStk does this for each located point of every
 * Tetra, and Detect and AngleFromRoi call it directly.
 */
package lpx.ijp.plg.surf_like

import scala.math.atan2
import scala.math.hypot
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.ProcStk

/**
 *    ^
 *    | dy
 *  --+-->
 *    |dx
 *    |
 *
 *      atan2(dy, dx)
 *               90
 *               |
 *  (+-,   135 <---> 45  +-)
 *  180 <-   /|\   /  0,360
 *          / | \
 *            |
 *    (--)   270    (-+)
 */

object AssignAngle extends ProcStk {

  /**
   *    out       in
   * )   |    o    |
   */
  val slidingWinRange = 60.0

  /**
   *  square (2 * radius + 1) ^ 2
   */
  val radius = 6
  /**
   * radius, samplingStep and kernelFull are in units of si, because calcAngleFromScale multiplies
   * each by the scale before use.
   */
  val samplingStep = 1

  /**
   *  2 -> oX-X-o
   *  3 -> oX--X-o
   */
  val kernelFull = 4
  /**
   * 1.96: 95% of the area is included.
   */
  val sigmaOfGaussian = 2

  override def titlePostfix = mkTitle("assignAngle")

  def calcAngleFromXySq(ipInteg: ImageProcessor, x0: Int, y0: Int, sq: Int): Double =
    // Example: sq 45 gives sigma 45 / 9 * 1.2 = 6, so si is 6 at the square's centre; a sigma that
    // rounds to 0 is raised to 1.
    calcAngleFromScale(ipInteg, x0 + sq / 2, y0 + sq / 2, math.max(Common.winSize2sigma(sq).round.toInt, 1))

  def calcAngleFromScale(ipInteg: ImageProcessor, cx: Int, cy: Int, si: Int): Double = {

    val dxdys = Util.accArr[Tuple3[Double, Double, Double]] { acc =>

      val (numX, numY) = UtilImg.dim(ipInteg)

      // Treating ipInteg as a summed-area table, fx is the right half-box sum minus the left one
      // and fy is the lower half minus the upper, each half kernelHalfPix wide.
      def dxdy(xA: Int, xB: Int, xC: Int, yA: Int, yB: Int, yC: Int): Tuple2[Float, Float] = {
        val aa = ipInteg.getf(xA, yA)
        val ab = ipInteg.getf(xA, yB)
        val ac = ipInteg.getf(xA, yC)
        val ba = ipInteg.getf(xB, yA)
        val bc = ipInteg.getf(xB, yC)
        val ca = ipInteg.getf(xC, yA)
        val cb = ipInteg.getf(xC, yB)
        val cc = ipInteg.getf(xC, yC)
        (cc - 2 * bc + 2 * ba + ac - ca - aa, cc - 2 * cb + 2 * ab - ac + ca - aa)
      }

      val gauss = Gaussian.getFunc(0, sigmaOfGaussian * si)
      val radiusPix = radius * si
      val samplingStepPix = samplingStep * si
      val kernelFullPix = kernelFull * si
      val kernelHalfPix = kernelFullPix / 2

      // With si 6 this gives radius 36, step 6 and kernel 24, so at most 13 x 13 offsets, cut to
      // the disc and to samples whose whole kernel lies inside the image.
      for (dy <- - radiusPix to radiusPix by samplingStepPix) {
        val yA = cy + dy - kernelHalfPix
        val yC = yA + kernelFullPix
        if (yA >= 0 && yC < numY) {
          val yB = yA + kernelHalfPix
          for (dx <- - radiusPix to radiusPix by samplingStepPix) {
            val lenFromCenter = hypot(dx, dy)
            if (lenFromCenter <= radiusPix) {
              val xA = cx + dx - kernelHalfPix
              val xC = xA + kernelFullPix
              if (xA >= 0 && xC < numX) {
                val xB = xA + kernelHalfPix
                val (fx, fy) = dxdy(xA, xB, xC, yA, yB, yC)
                val w = gauss(lenFromCenter)
                val wdx = w * fx
                val wdy = w * fy
                acc += Tuple3(wdx, wdy, atan2(wdy, wdx).toDegrees)
              }
            }
          }
        }
      }
    }

    // Throws when no sample fitted, which happens when the point sits too near the border for its
    // scale.
    require(!dxdys.isEmpty, "dxdys empty, %s %s %s".format(cx, cy, si))

    // sliding window for orientation
    var maxLen = Double.MinValue
    var maxAccX = 0.0
    var maxAccY = 0.0
    dxdys.foreach { t =>
      val angle0 = t._3
      val angle1 = {
        val a = angle0 + slidingWinRange
        // atan2 gives angles in (-180, 180], so a window end past 180 wraps: angle0 150 gives
        // angle1 -150.
        if (a <= 180.0) a else a - 360.0
      }
      // The plain case accepts angle0 <= a <= angle1, and the wrapped case accepts a >= angle0 or
      // a <= angle1, for example 150 to 180 plus -180 to -150.
      val isWinRange = if (angle0 < angle1) {
        (a: Double) => a match {
          case a if a >= angle0 && a <= angle1 => true
          case _                               => false
        }
      } else {
        (a: Double) => a match {
          case a if !(a >= angle0) && !(a <= angle1) => false
          case _                                     => true
        }
      }
      var accX = 0.0
      var accY = 0.0
      // Each sample opens its own window, so the search is quadratic in the number of samples.
      dxdys.foreach { t =>
        if (isWinRange(t._3)) {
          accX += t._1
          accY += t._2
        }
      }
      val len = hypot(accX, accY)
      if (len > maxLen) {
        maxLen = len
        maxAccX = accX
        maxAccY = accY
      }
    }

    atan2(maxAccY, maxAccX).toDegrees
  } //calcAngleFromScale

  import Common.winSize2sigma

  override def procStk(ist: ImageStack) = {

    def procTetra(tetra: Tetra): Tetra = {
      val dstTetra = tetra.cloneInteg()

      tetra.locPts.foreach { p =>
        val cx = p.x
        val cy = p.y

        // Derives si from the stored window size the same way Detect does, then copies loc and
        // winSize into the fresh Tetra unchanged.
        val s = winSize2sigma(tetra.ipWinSize.getf(cx, cy))
        val si = math.max(s.round.toInt, 1)
        println("s: %s, si: %s".format(s, si))
        dstTetra.ipAngle.setf(cx, cy, calcAngleFromScale(tetra.ipInteg, cx, cy, si).toFloat)
        dstTetra.ipLoc.setf(cx, cy, tetra.ipLoc.getf(cx, cy))
        dstTetra.ipWinSize.setf(cx, cy, tetra.ipWinSize.getf(cx, cy))
      }

      dstTetra
    }

    Tetra.toIst(Tetra.ist2tetras(ist).map(procTetra))
  }

}
