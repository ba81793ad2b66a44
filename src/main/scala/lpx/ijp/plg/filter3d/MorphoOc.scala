/*
 * Opening followed by closing: eroder, dilater, dilater, eroder, applied innermost first to the
 * stack.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ProcStk

final class MorphoOc(nei: NeiBase) extends MorphoBase(nei) with ProcStk {
  def titlePostfix = mkTitle("moc", nei.forTitle)
  def procStk(ist: ImageStack) = eroder(dilater(dilater(eroder(ist))))
}
