package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF}

/**
 * Each row becomes mean 0 and deviation 1. E.g. row 1,2,3 has mean 2 and sd ≈ 0.816, giving ≈
 * -1.22, 0, 1.22.
 */
final class Avg0Sd1(axis: Symbol) extends ProcAxisSwapper(axis, Seq("avg0sd1")) {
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
        // Squares are summed in Double and the root is taken over numX, not numX-1, then narrowed
        // to Float.
        val sd = math.sqrt(sigma2 / numX).toFloat
        /*
         * Original data minus mean is divided by standard diviation and
         * placed to destination.
         */
        x = 0
        while (x < numX) {
          ipDst.setf(x, y, if (sd == 0f) 0f else (ipSrc.getf(x, y) - mean) / sd)
          x += 1
        }
      }
  }

}
