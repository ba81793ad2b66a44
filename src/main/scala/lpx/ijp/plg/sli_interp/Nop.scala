/*
 * Identity step that returns the given stack unchanged when no pre- or post-step is chosen.
 */
package lpx.ijp.plg.sli_interp

import ij.ImageStack

object Nop extends Process {
  def proc(ist: ImageStack) = ist
}
