/*
 * Blurs each slice with Gaussian.getBlurred, passing size through unchanged and returning its
 * result.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.{Gaussian, ProcConv}

final class Gauss(size: Double) extends ProcConv {
  override def titlePostfix: String =
    mkTitle(Seq("gauss", size))

  override def procSli(ip: ImageProcessor): ImageProcessor =
    Gaussian.getBlurred(ip, size)
}
