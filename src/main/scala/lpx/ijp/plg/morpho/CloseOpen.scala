/*
 * Closes and then opens the same slice in place, reusing one FastClose and one FastOpen built from
 * a shared structure element maker; swapping the two calls gives OpenClose instead.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcInSitu
import ij.process.ImageProcessor

final class CloseOpen(
  seMaker: StructureElementMaker)
    extends ProcInSitu {

  override def titlePostfix = mkTitle("co", seMaker.forTitle)

  private[this] val closer = new FastClose(seMaker)
  private[this] val opener = new FastOpen(seMaker)

  override def procSliInSitu(ip: ImageProcessor) = {
    closer.procSliInSitu(ip)
    opener.procSliInSitu(ip)
  }

}
