/*
 * Opens a slice in place and picks the mmorpho routine by element type: LineErode then LineDilate
 * for line types, erode then dilate for type -1, otherwise fopen.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcInSitu
import ij.process.ImageProcessor

final class FastOpen(
  seMaker: StructureElementMaker)
    extends ProcInSitu {

  import Common._

  override def titlePostfix = mkTitle("fastOpen", seMaker.forTitle)

  override def procSliInSitu(ip: ImageProcessor) = {
    val mp = seMaker.createMorphoProcessor()
    if (ForMorphoProcessor isLineType mp) {
      mp.LineErode(ip)
      mp.LineDilate(ip)
    } else if (ForMorphoProcessor isFreeType mp) {
      mp.erode(ip)
      mp.dilate(ip)
    } else mp.fopen(ip)
  }

}
