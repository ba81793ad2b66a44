/*
 * Builds an anonymous ProcNotShow whose proc calls the callback and ignores its arguments.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.ImageStack

object ProcNotShowUtil {
  def apply(cb: () => Unit): ProcNotShow =
    new ProcNotShow {
      def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = cb()
    }
}
