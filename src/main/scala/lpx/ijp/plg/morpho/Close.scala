/*
 * Closes a slice in place, using a new mmorpho MorphoProcessor built from the structure element
 * maker on each call.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcInSitu
import ij.process.ImageProcessor

final class Close(
  seMaker: StructureElementMaker)
    extends ProcInSitu {

  override def titlePostfix = mkTitle("close", seMaker.forTitle)

  override def procSliInSitu(ip: ImageProcessor) = {
    val mp = seMaker.createMorphoProcessor()
    mp.close(ip)
  }

}
