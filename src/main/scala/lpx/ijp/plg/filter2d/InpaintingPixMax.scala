/*
 * Supplies the base class's estimate as the largest given neighbour intensity; an empty array
 * throws.
 */
package lpx.ijp.plg.filter2d

import ij._

final class InpaintingPixMax(istMaskOpt:Option[ImageStack]) extends InpintingPixBase(istMaskOpt) {
  override def titlePostfix = mkTitle("inppmax")
  def estimateFromIntensities(neighborIntensities: Array[Float]): Float = neighborIntensities.max
}
