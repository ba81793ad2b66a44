/*
 * Performs a horizontal-line closing: a row-wise maximum pass from HorizLineDilate and then a
 * row-wise minimum pass from HorizLineErode, both with the same radius.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.ProcConv
import ij.process.ImageProcessor

final class HorizLineClose(radius: Int) extends ProcConv {

  private[this] val dilate = new HorizLineDilate(radius)
  private[this] val erode = new HorizLineErode(radius)

  override def titlePostfix = mkTitle("horizLineClose", radius)

  override def procSli(ip: ImageProcessor) = {
    erode(dilate(ip))
  }

}
