/*
 * procSli always throws UnsupportedOperationException, so only procStk can be used.
 */
package lpx.ijp.lib

import ij.process.ImageProcessor

trait ProcStkOnly extends ProcStk {
  override def procSli(ip: ImageProcessor): ImageProcessor =
    throw new UnsupportedOperationException("ProcStkOnly#procSli is disaled.")
}
