/*
 * Adds to the ROI manager one square ROI per located point of every Tetra. Each is centred on the
 * point, has a side of factor times the point's window size, lies on the Tetra's zero-based index
 * as slice, and is named after its response and window size.
 */
package lpx.ijp.plg.surf_like

import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.UtilRoiMgr._
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.LpxPlugIn

class ToRoiMgr(factor: Double) extends ProcNotShow {

  override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) {

    val tetras = Tetra.ist2tetras(ist)
    for ((tetra, z) <- tetras.zipWithIndex) {
      Common.ip2numPts(tetra.ipLoc).foreach { p =>
        val s = tetra.ipWinSize.getf(p.x, p.y)
        val drawSize = factor * s
        val drawSizeInt = drawSize.round.toInt
        val drawHalf = (drawSize / 2.0).round.toInt
        // roi name: response value and window size
        val roi = makeRoi(p.x - drawHalf, p.y - drawHalf, drawSizeInt, drawSizeInt, z, "%s_%s".format(p.value, s))
        addRoi(roi)
      }
    }
  }

}
