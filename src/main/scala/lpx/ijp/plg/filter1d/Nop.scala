/*
 * Returns a copy of each slice made with duplicate, so the axis handling runs without changing
 * pixel values.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor

final class Nop(axis: Symbol) extends ProcAxisSwapper(axis, "nop") {
  override def procSliHoriz(ip: ImageProcessor): ImageProcessor = ip.duplicate
}
