/*
 * Applies the same ridge test in 3D. The stack is split into slice processors, and each slice is
 * processed with its z index. For each chosen direction of the 3x3x3 neighbourhood, the centre is
 * compared with samples up to half steps away, possibly on other slices. Each slice's direction
 * responses are merged with ImgPrj.max.
 */
package lpx.ijp.plg.line_by_mdnms

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgPrj
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

/**
 * Multi-Directional Non-Maximal Suppression in 3D
 */
class Mdnms3d(length: Int, nVcts: Int) extends ProcStk {

  private val half = length / 2
  require(half >= 1, "length too short")
  override def titlePostfix = mkTitle("mdnms3", length, nVcts)

  override def procStk(ist: ImageStack) = {
    val ips = UtilImg.ist2ips(ist)
    UtilImg.ist2istZ(ist)(procSliWithIps(_, _, ips))
  }
  private def procSliWithIps(ip: ImageProcessor, cz: Int, ips: Array[ImageProcessor]) = {
    val (numX, numY) = UtilImg.dim(ip)
    val numZ = ips.length
    /**
     * dx & dy & dz should NOT all be zero simultaneously.
     */
    def mkNms3d(dx: Int, dy: Int, dz: Int) =
      ImgF.mkRet(ip) { ipDst =>
        for (cy <- half until (numY - half); cx <- half until (numX - half)) {
          import lpx.ijp.lib.Util.breakable
          breakable { brk =>
            val cur = ip.getf(cx, cy)
            var accL, accR = 0f
            for (k <- -half to half if k != 0) {
              val v = dz match {
                case 0 => ip.getf(cx + k * dx, cy + k * dy)
                // Z indices are clamped to the first and last slice. For (0, 0, 1) on slice 0, the
                // k<0 samples fall on the centre pixel itself, so v equals cur and that direction
                // gives no response there.
                case _ => ips(((cz + k * dz) min (numZ - 1)) max 0).getf(cx + k * dx, cy + k * dy)
              }
              if (v >= cur) brk()
              if (k < 0) accL += v else accR += v
            }
            // Each side's sum is divided by half, so the subtracted term is the larger of the two
            // side means.
            ipDst.setf(cx, cy, cur - ((accL max accR) / half))
          }
        }
      }
    /**
     * Pick nVcts of the 13 distinct directions in the 3x3x3 neighbourhood, ignoring vector length.
     */
    val ipsResp = nVcts match {
      case 3 =>
        Array(
          mkNms3d(1, 0, 0),
          mkNms3d(0, 1, 0),
          mkNms3d(0, 0, 1))
      case 9 =>
        Array(
          mkNms3d(1, 0, 0),
          mkNms3d(0, 1, 0),
          mkNms3d(1, 1, 0),
          mkNms3d(1, -1, 0),
          mkNms3d(0, 0, 1),
          mkNms3d(1, 0, 1),
          mkNms3d(1, 0, -1),
          mkNms3d(0, 1, 1),
          mkNms3d(0, 1, -1))
      case 13 =>
        Array(
          mkNms3d(1, 0, 0),
          mkNms3d(0, 1, 0),
          mkNms3d(1, 1, 0),
          mkNms3d(1, -1, 0),
          mkNms3d(0, 0, 1),
          mkNms3d(1, 0, 1),
          mkNms3d(1, 0, -1),
          mkNms3d(0, 1, 1),
          mkNms3d(0, 1, -1),
          mkNms3d(1, 1, 1),
          mkNms3d(1, 1, -1),
          mkNms3d(1, -1, 1),
          mkNms3d(1, -1, -1))
    }
    ImgPrj.procIps(ipsResp, ImgPrj.max)
  }
}
