/*
 * Erodes a slice in place and picks the mmorpho routine by element type: LineErode for line types,
 * erode for type -1, otherwise fastErode.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcInSitu
import ij.process.ImageProcessor

final class FastErode(
  seMaker: StructureElementMaker)
    extends ProcInSitu {

  import Common._

  override def titlePostfix = mkTitle("fastErode", seMaker.forTitle)

  override def procSliInSitu(ip: ImageProcessor) = {
    val mp = seMaker.createMorphoProcessor()
    if (ForMorphoProcessor isLineType mp) mp.LineErode(ip)
    else if (ForMorphoProcessor isFreeType mp) mp.erode(ip)
    else mp.fastErode(ip)
  }

}
