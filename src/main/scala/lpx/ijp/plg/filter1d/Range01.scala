package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF}

/**
 * Set range to 0..1. Lowest value is linearly
 * scaled to 0, highest to 1 and all others between.
 *
 */
final class Range01(axis: Symbol) extends ProcAxisSwapper(axis, Seq("rg01")) {

  def procSliHoriz(ip: ImageProcessor) = ImgF.mkRet(ip) {
    ipDst =>
      val (numX, numY) = UtilImg.dim(ip)
      var y = 0
      while (y < numY) {
        var min = Float.MaxValue
        // Float.MinValue is the most negative Float, so the first value of a row always replaces
        // both bounds.
        var max = Float.MinValue

        var x = 0
        while (x < numX) {
          val v = ip.getf(x, y)
          if (v < min) min = v
          if (v > max) max = v
          x += 1
        }
        val range = if (max > min) max - min else 1f
        /*
         * Original data is normed and placed to destination
         */
        x = 0
        while (x < numX) {
          // E.g. row 2,4,6 has min 2 and range 4, giving 0, 0.5, 1.
          ipDst.setf(x, y, (ip.getf(x, y) - min) / range)
          x += 1
        }
        y += 1
      }
  }

}
