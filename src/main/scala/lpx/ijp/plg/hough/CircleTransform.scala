/*
 * Builds a circle Hough accumulator from one image slice: each nonzero pixel adds its intensity to
 * every candidate centre and radius whose circle passes through it. The result is a float stack
 * indexed by centre-x index, centre-y index and radius index, with every range taken from the
 * PluginArgCircleTransform. Two search paths are used: a general one for several radii, and a
 * faster one that solves for centre y when only one radius is searched.
 */
package lpx.ijp.plg.hough

import lpx.ijp.lib.{ImgF, UtilImg, ProcAllSliToStk, ProcSetProperty}
import ij.process.ImageProcessor

class CircleTransform(pa: PluginArgCircleTransform) extends ProcAllSliToStk with ProcSetProperty {

  def titlePostfix = mkTitle("hct",
      pa.startCx, pa.stopCx, pa.deltaCx,
      pa.startCy, pa.stopCy, pa.deltaCy,
      pa.startRadius, pa.stopRadius, pa.deltaRadius)
  /**
   * Same key that Ijp reads back to prefill the reverse dialogs.
   */
  def getPropKey = Common.impPropCircleTransform
  def getPropValue = pa.getPropValue

  def procSliToStk(ipSrc: ImageProcessor, z_NotUsed: Int) = {
    ImgF.mkFilledIstRet(pa.cxs.size, pa.cys.size, pa.rs.size) {istVote =>
      val ipsVote = UtilImg.ist2ips(istVote)

      // Checks if there are two or more radii
      if (pa.rs.size >= 2) {
        var y = 0
        while (y < pa.ctOrgY) {var x = 0
          while (x < pa.ctOrgX) {val intensity = ipSrc.getf(x, y)

            // For nonzero pixels
            if (intensity != 0.0f) {
              for ((cx, cxIdx) <- pa.cxs.zipWithIndex) {
                val dxSq = {val dx = x - cx; dx.toFloat * dx}

                // Prunes centres whose x distance alone already exceeds the largest radius.
                if (dxSq <= pa.rsSqMax) {
                  for ((cy, cyIdx) <- pa.cys.zipWithIndex) {
                    val dySq = {val dy = y - cy; dy.toFloat * dy}

                    val rSq = dxSq + dySq
                    if (rSq >= pa.rsSqMin && rSq <= pa.rsSqMax) {

                      // The distance is rounded and must then hit a listed radius; e.g. pixel
                      // (10,10) and centre (13,14) give rSq 25 and r 5.
                      val r = math.round(math.sqrt(rSq)).toInt
                      if (pa.rsSet.contains(r)) {val rIdx = pa.rVal2rIdx(r)

                        val postVote = ipsVote(rIdx).getf(cxIdx, cyIdx) + intensity
                        ipsVote(rIdx).setf(cxIdx, cyIdx, postVote)
                      }
                    }
                  }
                }
              }
            }
            x += 1
          }
          y += 1
        }
      } else {
        val rSq = {val r = pa.rs(0); r.toFloat * r}
        val ipVote = ipsVote(0)

        var y = 0
        while (y < pa.ctOrgY) {var x = 0
          while (x < pa.ctOrgX) {val intensity = ipSrc.getf(x, y)

            // For nonzero pixels
            if (intensity != 0.0f) {
              for ((cx, cxIdx) <- pa.cxs.zipWithIndex) {
                val dxSq = {val dx = x - cx; dx.toFloat * dx}

                // For one radius r, the centre y satisfies dy² = r² − dx²; e.g. r 5 and dx −3 give
                // dy 4, so from y 10 the centres 6 and 14 are tried.
                val dySq = rSq - dxSq
                if (dySq >= 0) {

                  def vote(cy: Int) = if (pa.cysSet.contains(cy)) {val cyIdx = pa.cyVal2cyIdx(cy)

                    val postVote = ipVote.getf(cxIdx, cyIdx) + intensity
                    ipVote.setf(cxIdx, cyIdx, postVote)
                  }
                  // Both centres are voted, above and below the pixel (once where they meet).
                  val dy = math.sqrt(dySq)
                  val cyUp = math.round(y - dy).toInt
                  val cyDown = math.round(y + dy).toInt
                  vote(cyUp)
                  if (cyDown != cyUp) vote(cyDown)
                }
              }
            }
            x += 1
          }
          y += 1
        }
      }
    }
  }
}
