/*
 * Averages each pixel with its row neighbours in a window of range pixels, dividing by the count
 * of pixels that lie inside the image, so border pixels average fewer values.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg}

/** Moving average along x over `range` pixels, clipped at the image borders. */
final class Mean(range: Int, axis: Symbol) extends
/* */   ProcAxisSwapper(axis, Seq("mean", range)) {

  def procSliHoriz(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip) { ipDst =>
      // For range 5 the window is x-2 to x+2; for an even range such as 4 it is x-2 to x+1.
      val from = -(range) / 2
      val to   = from + range
      val (wid, hgt) = UtilImg.dim(ip)
      var y = 0
      while (y < hgt) {
        var x = 0
        while (x < wid) {
          var xc    = math.max(0, x + from)
          val xcStop = math.min(wid, x + to)
          var accPix = 0
          var accInt = 0.0f
          while (xc < xcStop) {
            accPix += 1
            accInt += ip.getf(xc, y)
            xc     += 1
          }
          ipDst.setf(x, y, accInt / accPix)
          x += 1
        }
        y += 1
      }
  }
}
