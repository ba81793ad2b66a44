/*
 * Closes a slice in place and picks the mmorpho routine by element type: LineDilate then LineErode
 * for line types, dilate then erode for type -1, otherwise fclose.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcInSitu
import ij.process.ImageProcessor

final class FastClose(
  seMaker: StructureElementMaker)
    extends ProcInSitu {

  import Common._

  override def titlePostfix = mkTitle("fastClose", seMaker.forTitle)

  override def procSliInSitu(ip: ImageProcessor) = {
    val mp = seMaker.createMorphoProcessor()
    if (ForMorphoProcessor isLineType mp) {
      mp.LineDilate(ip)
      mp.LineErode(ip)
    } else if (ForMorphoProcessor isFreeType mp) {
      mp.dilate(ip)
      mp.erode(ip)
    } else mp.fclose(ip)
  }

}
