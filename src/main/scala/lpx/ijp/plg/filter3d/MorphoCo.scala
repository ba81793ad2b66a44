/*
 * Calls run innermost first, in the order dilater, eroder, eroder, dilater. The closing's final
 * eroder output goes straight into the opening's eroder.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ProcStk

/**
 *  Morphological closing followed by opening.
 */
final class MorphoCo(nei: NeiBase) extends MorphoBase(nei) with ProcStk {
  def titlePostfix = mkTitle("mco", nei.forTitle)
  def procStk(ist: ImageStack) = dilater(eroder(eroder(dilater(ist))))
}
