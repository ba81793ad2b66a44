package lpx.ijp.plg.d_mean_shift

import ij.process.ImageProcessor
import ij.ImageStack
import lpx.ijp.lib.ProcStkToSli

/**
 * Collapses the whole stack into one slice, so each (x, y) gets a cluster label computed from all
 * its slice values.
 */
final class ProcStkDms(radius: Float) extends ProcStkToSli {
  /** Define the postfix of the title of the calculated stack image. */
  override def titlePostfix = mkTitle("dms", radius)

  /** The way to generate a slice (actually a label array)
    * from the given stack (actually the map of all stack images).
    */
  override def procStkToSli(ist: ImageStack): ImageProcessor = {
    // Calculate the DMS.
    val dms = new Dms(ist, radius)

    // Get the label array.
    dms.genXyIdxIp
  }
}
