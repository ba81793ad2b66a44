/*
 * Builds a changed copy of each target RoiZ and hands every result to roiReg, with set, shifted or
 * per-index incremented coordinates, or a resized rectangle; all but setByIncrement share
 * foreachRz.
 */
package lpx.ijp.plg.roi_util

import ij.gui.Roi
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.UtilRoi

class CoorChg(tgtRzs: Array[RoiZ], roiReg: RoiRegister) {
  def set(x: Option[Int], y: Option[Int], z: Option[Int], addAnn: String): Unit =
    foreachRz(rz ⇒ {
      Some(rz.toCoor(x, y, z, addAnn))
    })
  def setByIncrement(x: Option[Int], y: Option[Int], z: Option[Int], addAnn: String): Unit =
    tgtRzs.zipWithIndex foreach {
      case (rz, idx) ⇒ {
        // A coordinate given as Some grows by the ROI's index in the array, so x = Some(10) gives
        // the third ROI x 12; None stays None.
        def newCoor(i: Option[Int]) = i.map { _ + idx }
        roiReg(rz.toCoor(newCoor(x), newCoor(y), newCoor(z), addAnn))
      }
    }

  def add(dx: Int, dy: Int, dz: Int, addAnn: String): Unit =
    foreachRz(rz ⇒ {
      Some(rz.addCoor(dx, dy, dz, addAnn))
    })

  /**
   * A non-rectangular ROI yields None and is not registered; a rectangle keeps its top-left
   * corner.
   */
  def setWidthAndHeightOfRectangle(width: Int, height: Int, addAnn: String): Unit =
    foreachRz(srcRoiZ ⇒
      if (UtilRoi.isRect(srcRoiZ.roi))
        Some(srcRoiZ.mapRoi(srcRoi ⇒ {
          val rect = srcRoi.getBounds
          new Roi(rect.x, rect.y, width, height)
        }))
      else
        None)

  private def foreachRz(cb: RoiZ ⇒ Option[RoiZ]): Unit = tgtRzs foreach { rz ⇒
    cb(rz).foreach(roiReg(_))
  }
}
