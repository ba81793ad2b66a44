/*
 * Draws only the strongest circle found by getPeak, outlined with its vote, into a ctOrgX×ctOrgY
 * image; if getPeak returns None the image is left as created.
 */
package lpx.ijp.plg.hough

import ij.ImageStack
import lpx.ijp.lib.{ImgF, ProcStkToSli}

class InvCircleTransformPeakOnly(pa: PluginArgCircleTransform) extends ProcStkToSli {

  def titlePostfix = mkTitle("hictp",
    pa.startCx, pa.stopCx, pa.deltaCx,
    pa.startCy, pa.stopCy, pa.deltaCy,
    pa.startRadius, pa.stopRadius, pa.deltaRadius)

  def procStkToSli(istSrc: ImageStack) =
    ImgF.mkRet(pa.ctOrgX, pa.ctOrgY) {ipRet =>
      pa.getPeak(istSrc).foreach {circle =>
        ipRet.setValue(circle.vote)
        ipRet.drawOval(circle.cx - circle.radius, circle.cy - circle.radius, circle.radius * 2, circle.radius * 2)
      }
    }
}
