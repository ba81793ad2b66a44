package lpx.ijp.plg
package correspond

import ij.process.ImageProcessor

/** Point (x0, y0) of one image corresponds to (x1, y1) of the other; drawn as a line between. */
private final case class Correspondence(x0: Double, y0: Double, x1: Double, y1: Double) {
  def propString = "%s %s %s %s".format(x0, y0, x1, y1)

  /** The extent from the origin that both points need. */
  def calcSize = (x0 max x1, y0 max y1)

  def drawToIp(ip: ImageProcessor) = ip.drawLine(x0.round.toInt, y0.round.toInt, x1.round.toInt, y1.round.toInt)
}
