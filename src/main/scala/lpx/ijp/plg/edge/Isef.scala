package lpx.ijp.plg.edge

import lpx.ijp.lib.{Img8, ImgPad, ProcConv, UtilImg}

import ij.process.ImageProcessor

class Isef(
            smooth: Float,
            winSize: Int,
            isefBi: Boolean,
            thrRatio: Double,
            isefHyste: Boolean) extends ProcConv {
  /**
   * Width of the band on every side that is kept out of labelling, edge search and thresholds. The
   * adaptive window reaches winSize / 2 past the band's inner edge, so a winSize above 51 indexes
   * outside the arrays.
   */
  private val outLine = 25

  override def titlePostfix = mkTitle("isef", smooth, winSize, thrRatio)

  def procSli(ip: ImageProcessor) = {
    ImgPad.ZeroFill.withPad(ip, outLine + 2) { ipSrc ⇒
      val (numX, numY) = UtilImg.dim(ipSrc)
      val buf: Array[Array[Float]] = UtilImg.ipToArr(ipSrc)
      val smoothedBuf = Array.ofDim[Float](numY, numX)

      // smoothedBuf receives the smoothed image; buf keeps the padded original until
      // locateZeroCrossings overwrites it.
      computeIsef(buf, smoothedBuf)

      // Must run before locateZeroCrossings, which overwrites buf in place.
      val bliBuf = computeBli(smoothedBuf, buf)

      locateZeroCrossings(buf, smoothedBuf, bliBuf)

      if (!isefBi) {
        val ipDst = UtilImg.arrToIp(buf)
        // ImageProcessor.min(0) raises negative values to 0, so only positive adaptive gradients
        // remain.
        ipDst.min(0)
        ipDst
      }
      else
        thresholdEdges(buf)
    }
  }

  /**
   * First estimates two thresholds.
   * Then searches recursively for pixels 8-connected to each pixel above the first one,
   * and sets them to 1 if above the second one or 255 if not.
   * Last, draws the pixels set to 1 with 255.
   **/
  private def thresholdEdges(lap: Array[Array[Float]]): ImageProcessor =
    Img8.mkRet(UtilImg dim2 lap) { ipDst ⇒

      // Recursion depth grows with the length of a connected chain. The value passed as lowThresh
      // is low: pixels above it get 1 and are drawn, the others get 255 and are only marked
      // visited.
      def markConnected(i: Int, j: Int, level: Int, lap: Array[Array[Float]])
                       (edges: Array[Array[Int]], numX: Int, numY: Int, lowThresh: Float): Int = {
        if (i >= numY || i < 0 || j >= numX || j < 0)
          return 0

        // i is the row, j the column
        if (edges(i)(j) != 0)
          return 0
        // already processed
        if (lap(i)(j) == 0.0F) return 0 // not a zero-crossing

        edges(i)(j) = if (lap(i)(j) > lowThresh) 1 else 255

        // Recurse through 8-connected neighborhood
        markConnected(i, j + 1, level + 1, lap)(edges, numX, numY, lowThresh)
        markConnected(i, j - 1, level + 1, lap)(edges, numX, numY, lowThresh)
        markConnected(i + 1, j + 1, level + 1, lap)(edges, numX, numY, lowThresh)
        markConnected(i + 1, j, level + 1, lap)(edges, numX, numY, lowThresh)
        markConnected(i + 1, j - 1, level + 1, lap)(edges, numX, numY, lowThresh)
        markConnected(i - 1, j - 1, level + 1, lap)(edges, numX, numY, lowThresh)
        markConnected(i - 1, j, level + 1, lap)(edges, numX, numY, lowThresh)
        markConnected(i - 1, j + 1, level + 1, lap)(edges, numX, numY, lowThresh)

        1
      }

      val (numX, numY) = UtilImg dim2 lap
      val edges = Array.ofDim[Int](numY, numX)
      val (hi, low) = estimateThresh(lap, numX, numY)
      // Seeds lie inside the band. Growth stops at the band because locateZeroCrossings set it to
      // 0.
      for (y <- outLine until (numY - outLine); x <- outLine until (numX - outLine)) {
        if (lap(y)(x) > hi)
          markConnected(y, x, 0, lap)(edges, numX, numY, low)
      }

      for {
        y <- 0 until numY
        edgesY = edges(y)
        x <- 0 until numX
      } {
        // edges holds only 0, 1 or 255, so the match covers every value.
        edgesY(x) match {
          case 0 | 255 ⇒ // NOTHING
          case 1 ⇒ ipDst set(x, y, 255)
        }
      }
    }

  /**
   * Mean of the smoothed image over 0-labelled pixels minus its mean over 1-labelled pixels, in a
   * square of side 2 * (winSize / 2) + 1; winSize 10 gives 11x11. An empty side counts as 0.
   */
  private def computeAdaptiveGradient(bliBuf: Array[Array[Float]], origBuf: Array[Array[Float]], y: Int, x: Int): Float = {
    var (sumOn, sumOff) = (0f, 0f)
    var (numOn, numOff) = (0, 0)
    val winSizeHalf = winSize / 2

    for (i <- -winSizeHalf to winSizeHalf; j <- -winSizeHalf to winSizeHalf) {
      if (bliBuf(y + i)(x + j) > 0) {
        sumOn += origBuf(y + i)(x + j)
        numOn += 1
      } else {
        sumOff += origBuf(y + i)(x + j)
        numOff += 1
      }
    }

    val avgOff = if (numOff == 0) 0f else sumOff / numOff
    val avgOn = if (numOn == 0) 0f else sumOn / numOn
    avgOff - avgOn
  }

  /**
   * A 1-labelled pixel is a candidate when a 0-labelled neighbour lies below, right, above or
   * left, checked in that order. The first such neighbour decides, and the smoothed values must
   * rise toward it.
   */
  private def isCandidateEdge(buf: Array[Array[Float]], orig: Array[Array[Float]], y: Int, x: Int): Boolean = {
    val (numX, numY) = UtilImg dim2 buf
    if (buf(y)(x) == 1 && buf(y + 1)(x) == 0) orig(y + 1)(x) - orig(y - 1)(x) > 0
    else if (buf(y)(x) == 1 && buf(y)(x + 1) == 0) orig(y)(x + 1) - orig(y)(x - 1) > 0
    else if (buf(y)(x) == 1 && buf(y - 1)(x) == 0) orig(y + 1)(x) - orig(y - 1)(x) < 0
    else if (buf(y)(x) == 1 && buf(y)(x - 1) == 0) orig(y)(x + 1) - orig(y)(x - 1) < 0
    else false
  }

  private def locateZeroCrossings(orig: Array[Array[Float]], smoothed: Array[Array[Float]], bli: Array[Array[Float]]) {
    val (numX, numY) = UtilImg dim2 orig
    var y = 0
    while (y < numY) {
      val origY = orig(y)
      var x = 0
      while (x < numX) {
        // The band is set to 0 without testing, so the helpers' ±1 and window reads never start
        // there.
        origY(x) =
            if (y < outLine || y >= numY - outLine)
              0
            else if (x < outLine || x >= numX - outLine)
              0
            else
              (if (isCandidateEdge(bli, smoothed, y, x))
                computeAdaptiveGradient(bli, smoothed, y, x)
              else 0)
        x += 1
      }
      y += 1
    }
  }

  /**
   * BLI = binary label image
   *
   * The binary labeled image contains false (0) and true (1) pixels.
   * A true labeled pixel signifies that this pixel is part of an object,
   * a false pixel that it is part of a background.
   *
   * The convolution of the image with this operator results in an image
   * which has positive or zero values for object pixels and
   * negative values at other places in the image.
   * So we can label the boundaries by looking for zero-crossings.
   * */
  private def computeBli(buf1: Array[Array[Float]], buf2: Array[Array[Float]]) = {
    val (numX, numY) = UtilImg dim2 buf1
    val bli = Array.ofDim[Float](numY, numX)

    for (y <- outLine until (numY - outLine)) {
      val bliY = bli(y)
      val buf1y = buf1(y)
      val buf2y = buf2(y)
      for (x <- outLine until (numX - outLine)) {
        // Label 1 only where the smoothed value strictly exceeds the original; equal values stay
        // 0.
        if (buf1y(x) - buf2y(x) > 0) {
          bliY(x) = 1f
        }
      }
    }
    bli
  }

  private def computeIsef(src: Array[Array[Float]], dst: Array[Array[Float]]) {
    // recursive ISEF smoothing, vertical then horizontal
    val (numX, numY) = UtilImg dim2 src
    val causal = Array.ofDim[Float](numY, numX)
    val antiCausal = Array.ofDim[Float](numY, numX)

    // The vertical pass runs first, then the horizontal pass works in place on its output. This is
    // possible because every read of src happens before the first write to dst. Both passes fully
    // rewrite causal and antiCausal.
    applyIsefVertical(src, dst, causal, antiCausal)
    applyIsefHorizontal(dst, dst, causal, antiCausal)
  }

  private def applyIsefVertical(src: Array[Array[Float]], dst: Array[Array[Float]], a: Array[Array[Float]], b: Array[Array[Float]]) {
    // For smooth 0.91, b1 ≈ 0.0471 and b2 ≈ 0.0429. A smooth of 1 gives b1 = 0 and an all-zero
    // result.
    val b1 = (1f - smooth) / (1f + smooth)
    val b2 = smooth * b1
    val (numX, numY) = UtilImg dim2 src

    for (x <- 0 until numX) {
      a(0)(x) = b1 * src(0)(x)
      b(numY - 1)(x) = b2 * src(numY - 1)(x)
    }

    // causal pass, top to bottom
    for (y <- 1 until numY) {
      val ay = a(y)
      val srcY = src(y)
      val ay_1 = a(y - 1)
      for (x <- 0 until numX) {
        ay(x) = b1 * srcY(x) + smooth * ay_1(x)
      }
    }

    // anti-causal pass, bottom to top
    for (y <- (numY - 2) to 0 by -1) {
      val by = b(y)
      val srcY = src(y)
      val byPlus1 = b(y + 1)
      for (x <- 0 until numX) {
        by(x) = b2 * srcY(x) + smooth * byPlus1(x)
      }
    }

    for (x <- 0 until numX) {
      dst(numY - 1)(x) = a(numY - 1)(x)
    }

    for (y <- 0 until (numY - 1); x <- 0 until numX) {
      // b is taken from the next row, so the current pixel, already in a, is not counted twice.
      dst(y)(x) = a(y)(x) + b(y + 1)(x)
    }
  }

  private def applyIsefHorizontal(src: Array[Array[Float]], dst: Array[Array[Float]], a: Array[Array[Float]], b: Array[Array[Float]]) {
    val b1 = (1f - smooth) / (1f + smooth)
    val b2 = smooth * b1
    val (numX, numY) = UtilImg dim2 src

    for (y <- 0 until numY) {
      a(y)(0) = b1 * src(y)(0)
      b(y)(numX - 1) = b2 * src(y)(numX - 1)
    }

    // causal pass, left to right
    for {
      x <- 1 until numX
      y <- 0 until numY
    } {
      a(y)(x) = b1 * src(y)(x) + smooth * a(y)(x - 1)
    }

    // anti-causal pass, right to left
    for {
      x <- (numX - 2) to 0 by -1
      y <- 0 until numY
    } {
      b(y)(x) = b2 * src(y)(x) + smooth * b(y)(x + 1)
    }

    for (y <- 0 until numY) {
      dst(y)(numX - 1) = a(y)(numX - 1)
    }

    for {
      x <- 0 until (numX - 1)
      y <- 0 until numY
    } {
      // As in the vertical pass, b from the next column keeps the centre from being counted twice.
      dst(y)(x) = a(y)(x) + b(y)(x + 1)
    }
  }

  /**
   * This procedure computes high and low thresholds for hysteresis thresholding
   * and returns them.
   * It takes the threshold ratio (thrRatio)
   * and the Laplacian image (lap). There are 256 bins used for histogram computation.
   */
  private def estimateThresh(lap: Array[Array[Float]], numX: Int, numY: Int) = {
    val hist = Array.ofDim[Int](256)
    val vals = (for {
      y <- outLine until (numY - outLine)
      x <- outLine until (numX - outLine)
    } yield lap(y)(x)).toArray
    val vmin = vals.min
    val vmax = vals.max
    // The +1 keeps vmax below bin 256: a range of 0..99 gives scale 2.56, and 99 maps to bin 253.
    val scale = 256f / (vmax - vmin + 1)

    for (y <- outLine until (numY - outLine); x <- outLine until (numX - outLine)) {
      hist(((lap(y)(x) - vmin) * scale).toInt) += 1
    }

    var k = 255
    // The target count uses the whole padded area, not only the band; thrRatio 0.035 on 100x100
    // gives 350.
    val j = (thrRatio * numX * numY).toInt
    var count = hist(255)
    while (count < j && k > 0) {
      k -= 1
      count += hist(k)
    }
    // Drops one more bin before converting back with hi = k / scale + vmin.
    k -= 1
    val hi = k / scale + vmin
    // With hysteresis, low is half of hi; otherwise both are equal.
    val low = if (isefHyste) hi / 2 else hi

    (hi, low)
  }

}
