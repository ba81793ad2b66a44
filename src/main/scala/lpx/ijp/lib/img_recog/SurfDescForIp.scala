/*
 * Computes a SURF-style descriptor for one square window of an image. Integral images are built
 * once per image at construction (three HSL bands for color, one gray band otherwise) and reused
 * by every storeTo call. storeTo derives a sample step from the window size, sums
 * Gaussian-weighted Haar responses over a 4x4 grid of 5x5 samples per band, optionally rotating
 * them by a window angle, then optionally normalizes and appends the window's center and used
 * size.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.ImgC
import lpx.ijp.plg.surf_like.AssignAngle
import lpx.ijp.plg.color.Rgb2ColorSpace
import lpx.ijp.plg.color.Rgb2Gray
import lpx.ijp.plg.integ.HorizVert
import lpx.ijp.lib.Gaussian
import ij.process.ImageProcessor

class SurfDescForIp(desc: SurfDesc, ip: ImageProcessor, label: Option[Int], minWinSize: Int) extends FeatureForIp(desc, ip, label, minWinSize) {
  /**
   * Color input becomes three integral images in H, S, L order. Otherwise the image is converted
   * with Rgb2Gray when ImgC.is reports true, giving a single band.
   */
  private[this] val ipsInteg = {
    def calcInteg(ip: ImageProcessor) = HorizVert(ip)

    val rgb2gray = new Rgb2Gray

    if (desc.isColor)
      new Rgb2ColorSpace(false).procSli(ImgC.asType(ip, false), 'HSL) match {
        case (h, s, l) =>
          Array(h, s, l) map calcInteg
      }
    else {
      val ipBw = if (ImgC.is(ip)) rgb2gray.procSli(ip) else ip
      Array(calcInteg(ipBw))
    }
  }

  require(ipsInteg.size == desc.nBand)
  /**
   * Equals 5 * 4 + 1 = 21: the 20 sample steps of the grid plus one more step of reach for the
   * Haar box.
   */
  private[this] val sigmaFromSqDenomFactor = desc.nSampleInSubregion * desc.nSubregionInX + 1

  /**
   * Rounds down, for example sq = 64 gives floor(63 / 21) = 3, and sq from 22 to 42 gives 1.
   */
  def sq2sigma(sq: Int) = {
    ((sq.toFloat - 1) / sigmaFromSqDenomFactor).floor.toInt
  }

  def sigma2realSq(sigma: Int): Int = {
    sigma * sigmaFromSqDenomFactor
  }

  /**
   * Shrinks sq to the multiple of 21 that the grid covers, for example 64 becomes 63.
   */
  def sq2realSq(sq: Int): Int = {
    sigma2realSq(sq2sigma(sq))
  }

  override def storeTo(xWin: Int, yWin: Int, sq: Int, dstVct: Array[Float]) = {

    val sigma = sq2sigma(sq)
    val sigma2 = 2 * sigma
    val sigma2Sq = sigma2 * sigma2
    // The center is taken from the used size rather than sq, so the Gaussian peaks at the middle
    // of the sampled grid.
    val sqUsed = sigma2realSq(sigma)
    val xWinCenter = xWin + sqUsed / 2.0
    val yWinCenter = yWin + sqUsed / 2.0

    // Scales the pixel-derived part of the vector so that it sums to 1
    def normalizePixSignal = {
      // Signed sums can cancel each other. A zero total leaves the vector unscaled.
      val acc = (0 until desc.nDimViaPix).foldLeft(0f) {
        case (acc, i) => acc + dstVct(i)
      }
      if (acc != 0f) {
        val factor = 1f / acc
        for (i <- 0 until desc.nDimViaPix)
          dstVct(i) *= factor
      }
    }

    val gauss = {
      // Gaussian weighting around the window center, std is 3.3 times the scale
      val f = Gaussian.getFunc(m = 0, s = sigma * 3.3)
      def g(x: Double, y: Double) = f(math.hypot(x - xWinCenter, y - yWinCenter))
      g _
    }
    val stepSubregion = sigma * desc.nSampleInSubregion
    // Shared across bands, so each band writes 16 * nDimPerSubregion consecutive entries after the
    // previous band.
    var dstVctStoreIdx = 0

    for (ipInteg <- ipsInteg) {

      // Haar wavelet responses read from the integral image
      def calcDxDy(x: Int, y: Int): (Float, Float) = {

        // The corners run clockwise around a 2 sigma square, starting top-left. rawDx is the
        // right-half box sum minus the left half, and rawDy is the lower half minus the upper.
        val a = ipInteg getf(x, y)
        val b = ipInteg getf(x + sigma, y)
        val c = ipInteg getf(x + sigma2, y)
        val d = ipInteg getf(x + sigma2, y + sigma)
        val e = ipInteg getf(x + sigma2, y + sigma2)
        val f = ipInteg getf(x + sigma, y + sigma2)
        val g = ipInteg getf(x, y + sigma2)
        val h = ipInteg getf(x, y + sigma)

        val rawDx = -a + 2 * b - c + e - 2 * f + g
        val rawDy = -a + c - 2 * d + e - g + 2 * h
        (rawDx, rawDy)
      }

      val sqRad = {
        // The window angle comes from the full sq, not sqUsed, and is converted from degrees.
        if (desc.rotationInvariant) AssignAngle.calcAngleFromXySq(ipInteg, xWin, yWin, sq).toRadians
        else 0.0
      }

      for (j <- 0 until desc.nSubregionInY) {
        val ySub = yWin + j * stepSubregion
        for (i <- 0 until desc.nSubregionInX) {
          val xSub = xWin + i * stepSubregion

          var accDx, accDxAbs, accDy, accDyAbs = 0.0
          var accDx2, accDxAbs2, accDy2, accDyAbs2 = 0.0

          for (sy <- 0 until desc.nSampleInSubregion) {
            val y0 = ySub + sy * sigma
            for (sx <- 0 until desc.nSampleInSubregion) {
              val x0 = xSub + sx * sigma
              val w = gauss(x0, y0)
              val (rawDx, rawDy) = calcDxDy(x0, y0)
              val (dx, dy) = {
                val dx = w * rawDx
                val dy = w * rawDy
                if (desc.rotationInvariant) {
                  // Rotating in polar form by minus the window angle expresses each response
                  // relative to that angle.
                  val (l, rad) = (math.hypot(dx, dy), math.atan2(dy, dx))
                  (l * math.cos(rad - sqRad), l * math.sin(rad - sqRad))
                } else (dx, dy)
              }

              // Dy sums are split by the sign of dx, and dx sums by the sign of dy. Zero or
              // negative values go to the second set.
              if (desc.extendedDesc) {
                if (dx > 0.0) {
                  accDy += dy
                  accDyAbs += math.abs(dy)
                } else {
                  accDy2 += dy
                  accDyAbs2 += math.abs(dy)
                }
                if (dy > 0.0) {
                  accDx += dx
                  accDxAbs += math.abs(dx)
                } else {
                  accDx2 += dx
                  accDxAbs2 += math.abs(dx)
                }
              } else {
                accDx += dx
                accDxAbs += math.abs(dx)
                accDy += dy
                accDyAbs += math.abs(dy)
              }
            }
          }

          // Dividing by the Haar box area (2 sigma) squared, for example 36 when sigma is 3, makes
          // values comparable across scales.
          dstVct(dstVctStoreIdx + 0) = accDx.toFloat / sigma2Sq
          dstVct(dstVctStoreIdx + 1) = accDxAbs.toFloat / sigma2Sq
          dstVct(dstVctStoreIdx + 2) = accDy.toFloat / sigma2Sq
          dstVct(dstVctStoreIdx + 3) = accDyAbs.toFloat / sigma2Sq
          if (desc.extendedDesc) {
            dstVct(dstVctStoreIdx + 4) = accDx2.toFloat / sigma2Sq
            dstVct(dstVctStoreIdx + 5) = accDxAbs2.toFloat / sigma2Sq
            dstVct(dstVctStoreIdx + 6) = accDy2.toFloat / sigma2Sq
            dstVct(dstVctStoreIdx + 7) = accDyAbs2.toFloat / sigma2Sq
          }

          dstVctStoreIdx += desc.nDimPerSubregion
        }
      }
    }

    // Runs before the window info is written, so those three raw values are never scaled.
    if (desc.normalizeAll) normalizePixSignal
    if (desc.addWinInfo) {
      dstVct(desc.nDimViaPix + 0) = xWinCenter.toFloat
      dstVct(desc.nDimViaPix + 1) = yWinCenter.toFloat
      dstVct(desc.nDimViaPix + 2) = sqUsed.toFloat
    }
  }

}
