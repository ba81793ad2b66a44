/*
 * Opens the stack with eroder and then dilater. It passes the input first and the opened stack
 * second to UtilImg.blitter with mode 4, the reverse of BottomHat's argument order.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

final class TopHat(nei: NeiBase) extends MorphoBase(nei) with ProcStk {
  def titlePostfix = mkTitle("th", nei.forTitle)
  def procStk(ist: ImageStack) =
    UtilImg blitter (ist, dilater(eroder(ist)), 4)
}
