/*
 * Supplies the base class's estimate as the median of the given neighbour intensities, computed by
 * sorting.
 */
package lpx.ijp.plg.filter2d

import ij._
import lpx.ijp.lib.Median

final class InpaintingPixMedian(istMaskOpt:Option[ImageStack]) extends InpintingPixBase(istMaskOpt){
  override def titlePostfix = mkTitle("inppmed")
  def estimateFromIntensities(neighborIntensities: Array[Float]): Float = Median.bySort(neighborIntensities)  
}
