/*
 * Builds a three-slice stack of neighbour-distance maps, named max, min and mean, in that order.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.ProcStk

object NeiPixDists extends ProcStk {
  override def titlePostfix = mkTitle("npd") // nei pix dist

  def procStk(ist: ImageStack): ImageStack = {
    ImgA.mkEmptyIstRet(ist) {
      istDst =>
        // Each genIp call scans the whole source stack again.
        istDst.addSlice("max", NeiPixDistMax.genIp(ist))
        istDst.addSlice("min", NeiPixDistMin.genIp(ist))
        istDst.addSlice("mean", NeiPixDistMean.genIp(ist))
    }
  }
}
