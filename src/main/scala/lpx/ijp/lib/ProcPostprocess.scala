/*
 * Single-method interface for a step applied to a finished ImagePlus.
 */
package lpx.ijp.lib

import ij.ImagePlus

trait ProcPostprocess {
  def postprocess(imp: ImagePlus): Unit
}
