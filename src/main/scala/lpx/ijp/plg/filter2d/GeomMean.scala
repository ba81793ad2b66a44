/*
 * Replaces each pixel of a slice with the geometric mean of its size-by-size neighbourhood,
 * clipped at the image edges, by averaging natural logarithms and exponentiating the result into
 * ipDst.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

final class GeomMean(size: Int) extends ProcConv {
  private val half = size/2

  override def titlePostfix = mkTitle("geomMean", size)

  /** Applies this converter on the specified slice image.
    * @param ip the source slice image.
    */
  def procSli(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip) { ipDst =>
      val (width, height) = UtilImg.dim(ip)
      var y = 0
      while (y < height) {
        val y0 = math.max(0, y - half)
        // The window spans y - half up to, but excluding, y - half + size; for size 5 at y = 1
        // that is rows 0 to 3, so dy = 4.
        val y1 = math.min(height, y - half + size)
        val dy = y1 - y0
        var x = 0
        while (x < width) {
          val x0 = math.max(0, x - half)
          val x1 = math.min(width, x - half + size)
          var acc = 0.0
          var cy = y0
          while (cy < y1) {
            var cx = x0
            while (cx < x1) {
              acc += math.log(ip.getf(cx, cy))
              cx += 1
            }
            cy += 1
          }
          // Divides by the clipped pixel count; a single zero pixel makes acc negative infinity,
          // giving 0.
          ipDst.setf(x, y, math.exp(acc / ((x1 - x0) * dy)).toFloat)
          x += 1
        }
        y += 1
      }
    }
}
