/*
 * Appends the matching stack slice title to the name of each target ROI. The slice comes from the
 * ROI's label, and a label with no slice (-1) is left as it is.
 */
package lpx.ijp.plg.roi_util

import lpx.ijp.lib.UtilImg
import ij.ImageStack
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilRoiMgr.Tgt

object SubtitleToAnn{
  def proc(tgt:Tgt, ist:ImageStack):Unit={
    val subtitles = UtilImg.ist2titles(ist)
    tgt.iterRename{old=>
      UtilRoiMgr.label2z(old,-1) match{
        case -1 => old
        case i  => old + "_" + subtitles(i)
      }
    }
  }
}
