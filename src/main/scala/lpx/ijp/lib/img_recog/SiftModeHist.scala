/*
 * Builds an 8-bin orientation histogram for each grid region from weighted gradient magnitudes,
 * sharing each vote between two neighbouring bins, divides it by the region's pixel count, then
 * scales the whole vector to unit sum with entries capped at 0.2.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor
import lpx.ijp.lib._

class SiftModeHist(grid: SiftGrid, fullCircle: Boolean) extends SiftMode {
  def numDimPerSubRegion = 8
  def numRegion = grid.x0s.size

  private val maxAngle = if (fullCircle) 360.0 else 180.0
  /**
   * Half-circle mode folds opposite directions together, giving 22.5-degree bins instead of 45.
   */
  private val angleUnit = maxAngle / numDimPerSubRegion
  private val threshold = 0.2f

  def dxdyToVct(ipDx: ImageProcessor, ipDy: ImageProcessor, dstVct: Array[Float]) {
    var dstVctIdx: Int = 0

    println(dstVct.size)

    for (i <- 0 until numRegion) {
      val x0 = grid.x0s(i)
      val y0 = grid.y0s(i)
      val n = grid.n0s(i)
      val hist = Array.ofDim[Float](numDimPerSubRegion)
      for (y <- y0 until (y0 + n); x <- x0 until (x0 + n)) {
        val dx = ipDx.getf(x, y)
        val dy = ipDy.getf(x, y)
        val mag = grid.getWeight(x, y) * math.hypot(dx, dy)
        val angle = Geom.normAngle(math.atan2(dy, dx).toDegrees, 0.0, maxAngle)
        // The min keeps an angle equal to maxAngle in the last bin.
        val bin = (angle / angleUnit).floor.toInt min (numDimPerSubRegion - 1)
        val mod = angle - bin * angleUnit
        // With 45-degree bins, angle 50 gives bin 1, mod 5, ratio 0.389: bin 1 gets 0.611 of the
        // magnitude and bin 0 gets 0.389; at mod 0 the split is even.
        val ratio = (mod - angleUnit / 2).abs / angleUnit
        hist(bin) += (mag * (1.0 - ratio)).toFloat
        val neiBin = {
          if (mod > angleUnit / 2) (bin + 1) % numDimPerSubRegion
          else (bin - 1 + numDimPerSubRegion) % numDimPerSubRegion
        }
        hist(neiBin) += (mag * ratio).toFloat
      }
      // Dividing by n*n turns each sum into a per-pixel average, so 8x8 and 2x2 regions give
      // comparable values.
      val factor1 = 1.0f / (n * n)
      for (j <- 0 until numDimPerSubRegion) {
        dstVct(dstVctIdx + j) = factor1 * hist(j)
      }
      dstVctIdx += numDimPerSubRegion
    }
    // normalize, clamp at the threshold and repeat while anything was clamped; with fewer than
    // 1/threshold nonzero entries no unit sum fits under the threshold, so one pass is done
    var loop = false
    do {
      loop = false
      var acc = 0.0f
      for (i <- 0 until numDimFromSq) {
        acc += dstVct(i)
      }
      // An all-zero vector gets factor 0 and stays zero.
      val factor = if (acc > 0.0f) 1.0f / acc else 0.0f
      for (i <- 0 until numDimFromSq) {
        dstVct(i) *= factor
        if (dstVct(i) > threshold) {
          dstVct(i) = threshold
          loop = true
        }
      }
    } while (loop && (0 until numDimFromSq).count(dstVct(_) > 0.0f) * threshold >= 1.0f)
  }
}
