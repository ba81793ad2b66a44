/*
 * Like ProcConv, but maps slices through procSli with the single-thread helper.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack

trait ProcConvNotParallel extends ProcBase {
  override def procStk(ist: ImageStack) = ist2istSingleThr(ist, this.procSli _)
}
