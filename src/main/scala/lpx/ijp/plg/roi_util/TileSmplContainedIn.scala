/*
 * Registers the stack's tiling ROIs built by the contained-in tiling helper.
 */
package lpx.ijp.plg.roi_util

import ij._
import lpx.ijp.lib.UtilRoiMgr

// @export
object TileSmplContainedIn {
  def procStk(roiReg:RoiRegister, ist:ImageStack, size:Int, step:Int):Unit =
    roiReg(UtilRoiMgr.createTilingRoisContainedIn(ist, size, step))
}
