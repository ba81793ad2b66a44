/*
 * Wraps a no-argument callback as a ProcNotShow that ignores all its arguments.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.ImageStack

final class ProcFun(fun: () => Unit) extends ProcNotShow {
  def proc(istNotUsed: ImageStack, impNotUsed: ImagePlus, lplNotUsed: LpxPlugIn): Unit = fun()
}
