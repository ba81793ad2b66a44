/*
 * Pairs a pixel group with a slice index, naming its point ROI by it.
 */
package lpx.ijp.lib

import Util.AccTuple2

case class PixGrpWithZ(
  pg: PixGrp,
  z: Int
) {
  def toIjPointRoi() = {
    val roi = pg.toIjPointRoi
    UtilRoiMgr.setName(roi, z)
    roi
  }
}
