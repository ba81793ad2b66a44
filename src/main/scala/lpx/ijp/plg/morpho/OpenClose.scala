/*
 * Opens and then closes the same slice in place, reusing one FastOpen and one FastClose built from
 * a shared structure element maker; swapping the two calls gives CloseOpen instead.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcInSitu
import ij.process.ImageProcessor

final class OpenClose(
  seMaker: StructureElementMaker)
    extends ProcInSitu {

  override def titlePostfix = mkTitle("oc", seMaker.forTitle)

  private[this] val opener = new FastOpen(seMaker)
  private[this] val closer = new FastClose(seMaker)

  override def procSliInSitu(ip: ImageProcessor) = {
    opener.procSliInSitu(ip)
    closer.procSliInSitu(ip)
  }

}
