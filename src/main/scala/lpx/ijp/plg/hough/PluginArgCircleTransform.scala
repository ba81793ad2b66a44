/*
 * Holds the circle-transform settings and derives the inclusive centre and radius ranges,
 * value-to-index maps and squared-radius bounds that CircleTransform uses, plus getPeak for
 * reading a vote stack. Construction fails on any delta below 1, a start above its stop, or an
 * output size below 1.
 */
package lpx.ijp.plg.hough

import ij.ImageStack
import lpx.ijp.lib.{UtilImg, Util}

/**
 * Bundled arguments for circle hough transform plugin.
 *
 * @param ctOrgX Exclusive.
 * @param ctOrgY Exclusive.
 */
case class PluginArgCircleTransform(
    startCx: Int, stopCx: Int, deltaCx: Int,
    startCy: Int, stopCy: Int, deltaCy: Int,
    startRadius: Int, stopRadius: Int, deltaRadius: Int,
    ctOrgX: Int, ctOrgY: Int
  ) {
  require(!(deltaCx < 1 || deltaCy < 1 || deltaRadius < 1), "invalid parameters: delta*")
  require(!(startCx > stopCx || startCy > stopCy || startRadius > stopRadius), "invaldi parameters: start*/stop*")
  require(!(ctOrgX < 1 || ctOrgY < 1), "ctOrg[XY] must be >= 1")

  val cxs = startCx to stopCx by deltaCx

  val cys = startCy to stopCy by deltaCy
  val cysSet = cys.toSet
  /**
   * Maps a centre y to its slice row; e.g. 10 to 22 by 5 gives 10→0, 15→1, 20→2.
   */
  val cyVal2cyIdx = Util.accMap[Int, Int] {cy2cyi => cys.zipWithIndex.foreach(u => cy2cyi(u._1) = u._2)}.toMap
  val cysSq = cys.map(v => v.toFloat * v)
  val cysSqMin = cysSq.head
  val cysSqMax = cysSq.last

  val rs = startRadius to stopRadius by deltaRadius
  val rsSet = rs.toSet
  val rVal2rIdx = Util.accMap[Int, Int] {r2ri => rs.zipWithIndex.foreach(u => r2ri(u._1) = u._2)}.toMap
  val rsSq = rs.map(v => v.toFloat * v)
  val rsSqMin = rsSq.head
  val rsSqMax = rsSq.last

  require(!(cxs.isEmpty || cys.isEmpty || rs.isEmpty), "invalid parameters")

  /**
   * Space-separated in the order Common.parsePropStrForCircleTransform reads back.
   */
  def getPropValue = {
    "%s %s %s %s %s %s %s %s %s %s %s".format(
      startCx, stopCx, deltaCx,
      startCy, stopCy, deltaCy,
      startRadius, stopRadius, deltaRadius,
      ctOrgX, ctOrgY
    )
  }

  def getPeak(ist: ImageStack): Option[Circle] = {
    val ips = UtilImg.ist2ips(ist)
    require(ips.size == rs.size, "stack size mismatch")

    var peakX = -1
    var peakY = -1
    var peakR = -1
    var peakVote = Float.MinValue

    for ((rVal, rIdx) <- rs.zipWithIndex) {
      val ip = ips(rIdx)
      for ((cyVal, cyIdx) <- cys.zipWithIndex;
           (cxVal, cxIdx) <- cxs.zipWithIndex) {
        val vote = ip.getf(cxIdx, cyIdx)
        // Strict comparison keeps the first maximum met in radius, y, x order; None results only
        // when no vote exceeds Float.MinValue, such as all NaN.
        if (vote > peakVote) {
          peakX = cxVal
          peakY = cyVal
          peakR = rVal
          peakVote = vote
        }
      }
    }
    if (peakX == -1) None else Some(Circle(peakX, peakY, peakR, peakVote))
  }
}
