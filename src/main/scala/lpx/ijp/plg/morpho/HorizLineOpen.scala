/*
 * Performs a horizontal-line opening: a row-wise minimum pass from HorizLineErode and then a
 * row-wise maximum pass from HorizLineDilate, both with the same radius.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcConv
import ij.process.ImageProcessor

final class HorizLineOpen(radius: Int) extends ProcConv {

  private[this] val erode = new HorizLineErode(radius)
  private[this] val dilate = new HorizLineDilate(radius)

  override def titlePostfix = mkTitle("horizLineOpen", radius)

  override def procSli(ip: ImageProcessor) = {
    dilate(erode(ip))
  }

}
