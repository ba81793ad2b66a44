/*
 * Scales each row by the reciprocal of its population standard deviation, without removing the
 * mean; the mean only feeds the spread. For row 0, 4: the mean is 2, the squared deviations sum to
 * 8, and 8 divided by 2 gives 4, so sd is 2 and the output is 0, 2.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF}

/**
 * Divide trough standard diviation.
 */
final class Sd1(axis: Symbol) extends ProcAxisSwapper(axis, Seq("sd1")) {
  def procSliHoriz(ipSrc: ImageProcessor) = ImgF.mkRet(ipSrc) {
    ipDst =>
      val (numX, numY) = UtilImg.dim(ipSrc)
      for (y <- 0 until numY) {
        /*
         * Mean is calculated
         */
        var mean = 0.0f
        var x = 0
        while (x < numX) {
          mean += ipSrc.getf(x, y)
          x += 1
        }
        mean /= numX.toFloat
        /*
         * standard diviation is calculated
         */
        var sigma2 = 0.0
        x = 0
        while (x < numX) {
          sigma2 += math.pow(ipSrc.getf(x, y) - mean, 2)
          x += 1
        }
        val sd = {
          val s = math.sqrt(sigma2 / numX).toFloat
          // Constant rows give 0 here, which is replaced by 1 so those rows pass through
          // unchanged.
          if (s == 0.0f) 1.0f else s
        }
        x = 0
        while (x < numX) {
          ipDst.setf(x, y, ipSrc.getf(x, y) / sd)
          x += 1
        }
      }
  }

}
