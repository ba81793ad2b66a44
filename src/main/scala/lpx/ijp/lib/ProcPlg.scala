/*
 * Runs another plugin with a fixed argument string, then stops the calling LpxPlugIn.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.ImageStack

final class ProcPlg(other: LpxPlugIn, argStr: String) extends ProcNotShow {
  def proc(istNotUsed: ImageStack, impNotUsed: ImagePlus, lpl: LpxPlugIn) {
    other.run(argStr)
    lpl.stopLpxPlugIn()
  }
}
