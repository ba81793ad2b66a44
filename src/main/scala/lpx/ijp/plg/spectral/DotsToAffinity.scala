/*
 * Chains DotsToDist and DistToAffinity on one slice, turning a dot image into an affinity matrix.
 * Both stages are built once with this object's parameters.
 */
package lpx.ijp.plg.spectral

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcSliToSli

class DotsToAffinity(maxNumDots: Int, scale: Double)
  extends ProcSliToSli {
  def titlePostfix = mkTitle(Seq("dots2affinity", scale))
  private val dots2dist = new DotsToDist(maxNumDots)
  private val dist2aff = new DistToAffinity(scale)

  def procSliToSli(ip: ImageProcessor) = {
    dist2aff.procSli(dots2dist(ip))
  }
}
