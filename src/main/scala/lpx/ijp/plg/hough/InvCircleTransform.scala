/*
 * Reverses a circle Hough stack into a ctOrgX×ctOrgY image: for every nonzero vote, the circle of
 * that slice's radius around that centre is outlined with the vote value. Slices must match the
 * radius list one-to-one; where outlines cross, the one drawn later, by radius, then y, then x,
 * keeps its value.
 */
package lpx.ijp.plg.hough

import ij.ImageStack
import lpx.ijp.lib.{ImgF, UtilImg, ProcStkToSli}

class InvCircleTransform(pa: PluginArgCircleTransform) extends ProcStkToSli {

  def titlePostfix = mkTitle("hict",
    pa.startCx, pa.stopCx, pa.deltaCx,
    pa.startCy, pa.stopCy, pa.deltaCy,
    pa.startRadius, pa.stopRadius, pa.deltaRadius)

  def procStkToSli(istSrc: ImageStack) =
    ImgF.mkRet(pa.ctOrgX, pa.ctOrgY) {ipRet =>
      val ipsSrc = UtilImg.ist2ips(istSrc)
      require(ipsSrc.size == pa.rs.size, "radius range mismatchs to stack size")

      for ((radiusVal, radiusIdx) <- pa.rs.zipWithIndex) {
        val ipSrc = ipsSrc(radiusIdx)

        for ((cyVal, cyIdx) <- pa.cys.zipWithIndex;
             (cxVal, cxIdx) <- pa.cxs.zipWithIndex) {
          val vote = ipSrc.getf(cxIdx, cyIdx)
          if (vote != 0.0f) {
            ipRet.setValue(vote)
            ipRet.drawOval(cxVal - radiusVal, cyVal - radiusVal, radiusVal * 2, radiusVal * 2)
          }
        }
      }
    }
}
