/*
 * Dilates a slice in place and picks the mmorpho routine by element type: LineDilate for line
 * types, dilate for type -1, otherwise fastDilate.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcInSitu
import ij.process.ImageProcessor

final class FastDilate(
  seMaker: StructureElementMaker)
    extends ProcInSitu {

  import Common._

  override def titlePostfix = mkTitle("fastDilate", seMaker.forTitle)

  override def procSliInSitu(ip: ImageProcessor) = {
    val mp = seMaker.createMorphoProcessor()
    if (ForMorphoProcessor isLineType mp) mp.LineDilate(ip)
    else if (ForMorphoProcessor isFreeType mp) mp.dilate(ip)
    else mp.fastDilate(ip)
  }

}
