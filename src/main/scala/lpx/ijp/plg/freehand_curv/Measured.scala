/*
 * Holds one measured point's position and values, formats them as a tab-separated curvature, angle
 * and intensity row, and writes them into a three-slice stack.
 */
package lpx.ijp.plg.freehand_curv

import ij.ImageStack
import lpx.ijp.lib.UtilImg

class Measured(val x: Float, val y: Float, val curv: Float, val angle: Float, val intensity: Float) {

  def getResultStr() = "%s\t%s\t%s".format(curv, angle, intensity)

  def drawToIst(ist: ImageStack): Unit = {
    val ips = UtilImg.ist2ips(ist)
    val (xi, yi) = (x.round, y.round)
    ips(0).setf(xi, yi, curv)
    ips(1).setf(xi, yi, angle)
    ips(2).setf(xi, yi, intensity)
  }

}
