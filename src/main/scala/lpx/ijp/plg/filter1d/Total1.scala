/*
 * Rescales each row by dividing every pixel by that row's total, which is found in a first pass;
 * row 1, 3 has total 4 and becomes 0.25, 0.75, which sums to 1.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF}

final class Total1(axis: Symbol) extends ProcAxisSwapper(axis, Seq("total1")) {
  def procSliHoriz(ip: ImageProcessor) = ImgF.mkRet(ip) {
    ipDst =>
      val (numX, numY) = UtilImg.dim(ip)
      for (y <- 0 until numY) {
        /*
         * Total is calculated
         */
        var total = 0.0f
        var x = 0
        while (x < numX) {
          total += ip.getf(x, y)
          x += 1
        }
        /*
         * Original data is divided by total and
         * placed to destination.
         */
        x = 0
        while (x < numX) {
          ipDst.setf(x, y, ip.getf(x, y) / total)
          x += 1
        }
      }
  }

}
