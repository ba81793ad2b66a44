/*
 * Optional stack preprocessing applied before correlation: PreSubtAvgT runs SubtByProjStk with the
 * average projection, and Nop returns the stack as given.
 */
package lpx.ijp.plg.corr_map

import lpx.ijp.lib.ImgPrj
import ij.ImageStack
import lpx.ijp.plg.stk_corr.SubtByProjStk

private trait StkWrap {
  def apply(ist: ImageStack): ImageStack
}

private object StkWrap {
  object PreSubtAvgT extends StkWrap {
    def apply(ist: ImageStack) = {
      new SubtByProjStk(ImgPrj.avg).apply(ist)
    }
  }
  
  object Nop extends StkWrap {
    def apply(ist: ImageStack) = ist
  }
}
