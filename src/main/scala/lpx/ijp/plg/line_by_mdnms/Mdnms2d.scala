/*
 * Enhances line-like ridges in each slice. For each of nVcts directions, an interior pixel gets a
 * response only when it is strictly brighter than every sample up to half steps along that
 * direction. The per-direction images are then merged with ImgPrj.max.
 */
package lpx.ijp.plg.line_by_mdnms

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgPrj
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

class Mdnms2d(length: Int, nVcts: Int, debug: Boolean) extends ProcConv {

  /**
   * Even and odd lengths share a half, so 6 and 7 both sample three steps on each side.
   */
  private val half = length / 2
  require(half >= 1, "length too short")
  override def titlePostfix = mkTitle("mdnms2", length, nVcts)

  override def procSli(ip: ImageProcessor) = {
    /**
     * dx & dy should NOT all be zero simultaneously.
     */
    def mkNms2d(dx: Int, dy: Int) =
      ImgF.mkRet(ip) { ipDst =>
        val (numX, numY) = UtilImg.dim(ip)
        // A border of half pixels is skipped so every sample stays inside the image.
        for (cy <- half until (numY - half); cx <- half until (numX - half)) {
          import lpx.ijp.lib.Util.breakable
          breakable { brk =>
            val cur = ip.getf(cx, cy)
            var accL, accR = 0f
            for (k <- -half to half if k != 0) {
              val v = ip.getf(cx + k * dx, cy + k * dy)
              if (v >= cur) brk()
              if (k < 0) accL += v else accR += v
            }
            // With half 3: cur 10, left samples 4, 5, 6 and right samples 3, 3, 3 give 10 -
            // max(15, 9)/3 = 5.
            ipDst.setf(cx, cy, cur - ((accL max accR) / half))
          }
        }
        if (debug) UtilImg show (ipDst, "%s-%s".format(dx, dy))
      }
    val ipsResp = nVcts match {
      case 2 =>
        Array(
          mkNms2d(1, 0),
          mkNms2d(0, 1))
      case 4 =>
        Array(
          mkNms2d(1, 0),
          mkNms2d(0, 1),
          mkNms2d(1, 1),
          mkNms2d(1, -1))
    }
    ImgPrj.procIps(ipsResp, ImgPrj.max)
  }
}
