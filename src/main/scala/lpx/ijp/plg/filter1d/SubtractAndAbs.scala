/*
 * Replaces each row with the absolute differences between pixels range apart, so the result is
 * range columns narrower than the input.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg}

final class SubtractAndAbs(range: Int, axis: Symbol) extends
/* */   ProcAxisSwapper(axis, Seq("subAbs", range)) {

  require(range >= 1, "'range' must be >= 1")

  def procSliHoriz(ip: ImageProcessor): ImageProcessor = {
    val (wid, hgt) = UtilImg.dim(ip)
    val newX       = wid - range
    require(newX >= 1, "'newX' must be >= 1")
    ImgF.mkRet(newX, hgt) { ipDst =>
      var y = 0
      while (y < hgt) {
        var x = 0
        while (x < newX) {
          // With range 2 and width 10, the output has 8 columns and out(0) is |in(2) minus in(0)|.
          ipDst.setf(x, y, math.abs(ip.getf(x + range, y) - ip.getf(x, y)))
          x += 1
        }
        y += 1
      }
    }
  }
}
