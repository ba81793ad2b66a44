/*
 * Pairs an intensity processor with a z-coordinate processor and stacks them as the slices "mip"
 * and "coorZ".
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.{ ImageProcessor => Ip }

import lpx.ijp.lib.UtilImg.ips2ist

class PeakWithCoorZ(ipIntensity: Ip, ipCoorZ: Ip) {
  def toIst: ImageStack = ips2ist(Array(ipIntensity, ipCoorZ), Array("mip", "coorZ"))
}
