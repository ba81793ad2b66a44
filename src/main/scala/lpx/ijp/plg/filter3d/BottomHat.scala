/*
 * Closes the stack by running dilater and then eroder. It then passes the closed stack first and
 * the untouched input second to UtilImg.blitter with mode 4.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

final class BottomHat(nei: NeiBase) extends MorphoBase(nei) with ProcStk {
  def titlePostfix = mkTitle("bh", nei.forTitle)
  def procStk(ist: ImageStack) =
    UtilImg blitter (eroder(dilater(ist)), ist, 4)
}
