package lpx.ijp.plg.hough

import lpx.ijp.lib._
import ij.process.ImageProcessor

object Common {

  // Maximum of theta in degrees
  val maxTheta: Double = 180.0

  /**
   * Forward transforms store their parameters under these image property keys, and the inverse
   * dialogs read them back.
   */
  val impPropLineTransform: String = "LpxHough_lineTransform"
  val impPropCircleTransform: String = "LpxHough_circleTransform"

  /**
   * Exactly four fields are required, in the order written by LineTransform.getPropValue. Other
   * counts fail the assert, and non-numeric fields throw.
   */
  def parsePropStrForLineTransform(s: String): PluginArgLineTransform = {
    val flds = s.split(" ")
    assert(flds.size == 4, "invalid prop str")
    PluginArgLineTransform(flds(0).toDouble, flds(1).toDouble, flds(2).toInt, flds(3).toInt)
  }

  def parsePropStrForCircleTransform(s: String): PluginArgCircleTransform = {
    val flds = s.split(" ")
    assert(flds.size == 11, "invalid prop str")
    PluginArgCircleTransform(
      flds(0).toInt, flds(1).toInt, flds(2).toInt,  // startCx, stopCx, deltaCx
      flds(3).toInt, flds(4).toInt, flds(5).toInt,  // startCy, stopCy, deltaCy
      flds(6).toInt, flds(7).toInt, flds(8).toInt,  // startRadius, stopRadius, deltaRadius
      flds(9).toInt, flds(10).toInt  // ctOrgX, ctOrgY
    )
  }

  /**
   * Calculates range of rho values needed for the line transform.
   *
   * @param ip Source image to calculate the transform.
   * @param dRho Step of rho in pixel.
   * @return Range of rho from `0`.
   */
  def ip2rhoRange(ip: ImageProcessor, dRho: Double): Int = {
    val (w, h) = UtilImg.dim(ip)
    // For example, a 100x80 image with dRho 1 gives ceil(302 / 1) = 302.
    math.ceil((3 * (w max h) + 2) / dRho).toInt
  }
}
