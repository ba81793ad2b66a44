package lpx.ijp.plg.filter3d

import lpx.ijp.lib.ProcStk
import ij.ImageStack

/**
 * Open 3d stack with extremal filter
 */
final class MorphoOpen(nei: NeiBase) extends MorphoBase(nei) with ProcStk {
  def titlePostfix = mkTitle("mo", nei.forTitle)
  def procStk(ist: ImageStack) = {
    // Erode first, then dilate: this is opening. Reversing the order gives closing.
    dilater.apply(eroder.apply(ist))
  }
}
