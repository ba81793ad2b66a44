/*
 * Estimates each pixel's line orientation from four directional filter responses at 45-degree
 * steps. procSli filters the slice four times, then for each pixel takes the strongest response,
 * refines its angle against its two neighbours and normalizes it with bounds 0 and PI.
 */
package lpx.ijp.plg.filter2d

import ij.process._
import java.lang.Math._
import lpx.ijp.lib._
import lpx.ijp.lib.ImgF._
import lpx.ijp.lib.Geom._
import lpx.ijp.lib.Interpolate._

object LineAngle3x3 extends ProcConv {
  import Convolver._

  def titlePostfix: String = mkTitle("la3")
  private final val Deg45 = PI / 4

  // Rotates the four responses until the strongest is first, then refines its peak
  private def angleFromQuaters(a0: Float, a45: Float, a90: Float, a135: Float): Double =
    (a0, a45, a90, a135) match {
    case (a0, a45, a90, a135) 
      if !(a0 < a45) && !(a0 < a90) && !(a0 < a135) =>
      peakFromThreeQuadra(a135, a0, a45) * Deg45
    case (a0, a45, a90, a135) =>
      // Each rotation adds 45 degrees, and a tie stops the search, so at most three rotations
      // happen; e.g. (1, 5, 2, 0) becomes (5, 2, 0, 1) after one.
      angleFromQuaters(a45, a90, a135, a0) + Deg45
  }

  def procSli(ip: ImageProcessor): ImageProcessor =
    mkRet(ip) { ipDst =>
      val ip0 = Line0(ip)
      val ip45 = Line45(ip)
      val ip90 = Line90(ip)
      val ip135 = Line135(ip)

      for (i <- 0 until ipDst.getPixelCount()) {
        ipDst setf (i, 
              normAngle(angleFromQuaters(ip0 getf i, ip45 getf i, ip90 getf i, ip135 getf i),
                0, PI).toFloat)
      }
    }
  
}
