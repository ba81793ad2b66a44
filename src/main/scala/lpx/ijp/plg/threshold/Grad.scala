package lpx.ijp.plg.threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Thr
import lpx.ijp.lib.UtilImg._
import lpx.ijp.plg.filter2d.Convolver

/**
 * Gradient threshold: the t whose region border (pixels at or above t next to pixels below it,
 * on both sides) has the highest mean gradient in istGrad. Neighbours are 8-connected with
 * is8Connected, else 4-connected.
 */
final class Grad(
  istGrad: ImageStack, is8Connected: Boolean, thrMethod: Symbol, isMaxT: Boolean,
  ipMaskOpt: Option[ImageProcessor] = None, wantFilter: Boolean = false
) extends ThrMaker("tGrad", ipMaskOpt, true) {

  require(thrMethod == 'both && isMaxT && !wantFilter, "only thrMethod=both, isMaxT, !wantFilter")

  private val neighbors =
    if (is8Connected) for (dx <- -1 to 1; dy <- -1 to 1 if dx != 0 || dy != 0) yield (dx, dy)
    else Seq((0, -1), (-1, 0), (1, 0), (0, 1))

  def getThr(ist: ImageStack): Thr = {
    // Gradient sums and counts, as differences along t.
    val (difG, difN) = (new Array[Double](257), new Array[Double](257))
    for ((ip, ipG) <- ist2ips(ist) zip ist2ips(istGrad)) {
      val (numX, numY) = dim(ip)
      def level(x: Int, y: Int) = Histogram.level(ip.getf(x, y))
      for (y <- 0 until numY; x <- 0 until numX if ipMaskOpt.forall(_.get(x, y) != 0)) {
        var lo, hi = level(x, y)
        for ((dx, dy) <- neighbors if x + dx >= 0 && x + dx < numX && y + dy >= 0 && y + dy < numY) {
          val v = level(x + dx, y + dy)
          lo = math.min(lo, v)
          hi = math.max(hi, v)
        }
        // The pixel borders the region of t for lo < t <= hi.
        if (lo < hi) {
          val g = ipG.getf(x, y)
          difG(lo + 1) += g
          difG(hi + 1) -= g
          difN(lo + 1) += 1
          difN(hi + 1) -= 1
        }
      }
    }
    var (sumG, sumN, best, bestT) = (0.0, 0.0, Double.MinValue, 0)
    for (t <- 1 until 256) {
      sumG += difG(t)
      sumN += difN(t)
      if (sumN > 0 && sumG / sumN > best) {
        best = sumG / sumN
        bestT = t
      }
    }
    Array(bestT)
  }
}

object Grad {
  def getSobel(ip: ImageProcessor): ImageProcessor = Convolver.SobelMag.procSli(ip)
}
