/*
 * Builds the output stack by applying procSli to every slice through ist2ist.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack

trait ProcConv extends ProcBase {
  final def procStk(ist: ImageStack) = ist2ist(ist, procSli _)
}
