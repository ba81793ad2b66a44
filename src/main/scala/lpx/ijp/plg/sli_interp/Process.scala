/*
 * Common interface for the stack steps run before and after interpolation.
 */
package lpx.ijp.plg.sli_interp

import ij.ImageStack

trait Process {
  def proc(ist: ImageStack): ImageStack
}
