/*
 * Supplies the base class's estimate as the smallest given neighbour intensity; an empty array
 * throws.
 */
package lpx.ijp.plg.filter2d

import ij._

final class InpaintingPixMin(istMaskOpt:Option[ImageStack]) extends InpintingPixBase(istMaskOpt) {
  override def titlePostfix = mkTitle("inppmin")
  def estimateFromIntensities(neighborIntensities: Array[Float]): Float = neighborIntensities.min
}
