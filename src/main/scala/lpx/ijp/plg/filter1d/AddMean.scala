/*
 * Replaces each row by its running mean, built from prefix sums held in the returned image.
 */
package lpx.ijp.plg.filter1d

import ij.process._
import lpx.ijp.lib.{ImgF, UtilImg}

/**
  * Cumulative mean filter.
  * @param axis axis to travel
  */
final class AddMean(axis: Symbol) extends ProcAxisSwapper(axis, Seq("addm")) {
  /** accumulate mean horizontally */
  def procSliHoriz(ip: ImageProcessor) = ImgF.mkRet(ip) {
    ipDst =>
      val (w, h) = UtilImg.dim(ip)
      for (y <- 0 until h) {
        var acc = 0f
        for (x <- 0 until w) {
          acc += ip.getf(x, y)
          ipDst.setf(x, y, acc)
        }
      }
      for (y <- 0 until h) {
        for (x <- 0 until w) {
          // Dividing the prefix sum by the count x + 1 turns the row [2, 4, 6] into [2, 3, 4].
          ipDst.setf(x, y, ipDst.getf(x, y) / (x + 1))
        }
      }
  }
}
