/*
 * Turns a whole stack, or the single slice at index z, into tiling ROIs of the given size and
 * step, then registers them.
 */
package lpx.ijp.plg.roi_util

import ij._
import ij.process._
import lpx.ijp.lib.UtilRoiMgr

// @export
object TileSmpl {
  def procStk(roiReg:RoiRegister, ist:ImageStack, size:Int, step:Int):Unit =
    roiReg(UtilRoiMgr.createTilingRois(ist, size, step))

  def procSli(
    roiReg:RoiRegister, ip:ImageProcessor, z:Int, size:Int, step:Int
  ):Unit =
    roiReg(UtilRoiMgr.createTilingRois(ip, z, size, step))
}
