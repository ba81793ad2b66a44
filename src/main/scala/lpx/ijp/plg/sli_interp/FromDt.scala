/*
 * Post-step that passes the whole stack to Inversion and returns its result.
 */
package lpx.ijp.plg.sli_interp

import lpx.ijp.plg.dist_trfm.Inversion
import ij.ImageStack

object FromDt extends Process {
  def proc(ist: ImageStack) = Inversion(ist)
}
