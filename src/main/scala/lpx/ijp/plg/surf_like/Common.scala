/*
 * Shared scale and point helpers: octave i has step 2^i and window sizes 6 * step * k + 3 for k =
 * 1 to 4, and ip2pts turns every positive pixel into a valued point.
 */
package lpx.ijp.plg.surf_like

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Geom._

object Common {

  def octave2step(i: Int) = scala.math.pow(2, i).toInt

  def octave2winSizes(i: Int) = {
    val d = 6 * octave2step(i)
    // Octave 0 gives 9, 15, 21, 27 and octave 1 gives 15, 27, 39, 51.
    Array(d + 3, 2 * d + 3, 3 * d + 3, 4 * d + 3)
  }

  /**
   * A window of 9 maps to 1.2.
   */
  def winSize2sigma(i: Double) = i / 9.0 * 1.2

  def ip2pts(ip: ImageProcessor) = Util.accArr[Point2d] { acc =>
    val (numX, numY) = UtilImg.dim(ip)
    for (y <- 0 until numY; x <- 0 until numX) {
      val res = ip.getf(x, y)
      if (res > 0) acc += new Point2d(x, y, res)
    }
  }

  import lpx.ijp.plg.peak.Sort

  def ip2numPts(ip: ImageProcessor, numPts: Int = -1, down: Boolean = true): Array[Point2d] =
    Sort.sortSli(ip2pts(ip), numPts, down)

}//Common
