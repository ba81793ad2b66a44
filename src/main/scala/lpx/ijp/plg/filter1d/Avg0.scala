package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF}

/**
 * Each row is shifted to mean zero, e.g. row 1,2,3 has mean 2 and becomes -1,0,1.
 */
final class Avg0(axis: Symbol) extends ProcAxisSwapper(axis, Seq("avg0")) {
  def procSliHoriz(ipSrc: ImageProcessor): ImageProcessor = ImgF.mkRet(ipSrc) {
    ipDst =>
      val (numX, numY) = UtilImg.dim(ipSrc)

      /*
       * avg is calculated. This value is subtracted from
       * original data and placed to destination.
       */
      for (y <- 0 until numY) {
        var mean = 0.0f
        var x = 0
        while (x < numX) {
          mean += ipSrc.getf(x, y)
          x += 1
        }
        // The mean is summed and divided as Float.
        mean /= numX.toFloat
        x = 0
        while (x < numX) {
          ipDst.setf(x, y, ipSrc.getf(x, y) - mean)
          x += 1
        }
      }
  }
}
