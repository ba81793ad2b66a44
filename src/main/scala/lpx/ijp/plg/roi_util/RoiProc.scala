/*
 * Returns a duplicate of the stack in which each ROI's square crop is pasted back after Avg0Sd1
 * filtering, converted to the crop's type.
 */
package lpx.ijp.plg.roi_util

import ij.ImageStack
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgBase
import lpx.ijp.plg.stk_filter.Avg0Sd1

object RoiProc {
  def apply(tgtRzs: Array[RoiZ], mode: Symbol, ist: ImageStack): ImageStack = {
    val istDst = UtilImg.dup(ist)
    tgtRzs.foreach(proc(_, mode, ist, istDst))
    istDst
  }
  private def proc(rz: RoiZ, mode: Symbol, ist: ImageStack, istDst: ImageStack): Unit =
    {
      val ip = rz.cropSq(ist)
      // Only 'avg0sd1 is matched, so any other mode throws a MatchError.
      mode match {
        case 'avg0sd1 ⇒ {
          rz.pasteTo(istDst, ImgBase(ip).asType(new Avg0Sd1(None).procSli(ip), true))
        }
      }
    }
}
