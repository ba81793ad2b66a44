/*
 * Blurs along the chosen axis with a Gaussian of the given sigma, passing axis, "gau" and sigma to
 * ProcAxisSwapper.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.Gaussian

final class Gauss(sigma: Double, axis: Symbol) extends ProcAxisSwapper(axis, "gau", sigma) {
  override def procSliHoriz(ip: ImageProcessor): ImageProcessor = Gaussian.getBlurred(ip, sigma, 0.0)
}
