/*
 * Morphological closing: dilater runs on the input stack and eroder runs on its result. The title
 * postfix is "mc".
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ProcStk

/**
 *  Morphological closing.
 */
final class MorphoClose(nei: NeiBase) extends MorphoBase(nei) with ProcStk {
  def titlePostfix = mkTitle("mc", nei.forTitle)
  def procStk(ist: ImageStack) = eroder(dilater(ist))
}
