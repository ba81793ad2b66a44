/*
 * Holds in-place pixel steps shared by the ZSSH thinner and the two standalone preprocessing
 * plug-ins, all run on a padded image. convertIntensityInSitu must run first, mapping 0 to 1 and
 * anything else to 0; preSmoothInSitu and acuteAngleEmphasisInSitu then treat 0 as foreground and
 * 1 as background and use 2 as a transient mark that they turn into 1 before returning.
 * reConvertIntensityInSitu maps 0 to 255 and anything else to 0, which undoes the conversion on an
 * image of 0s and 1s.
 */
package lpx.ijp.plg.bilevel_thin

import ij.process.ImageProcessor

import lpx.ijp.lib.UtilImg

object BilevelThinZsshUtil {
  /**
   * With a zero-filled pad, the pad ends up 1 like the background.
   */
  def convertIntensityInSitu(ipPad: ImageProcessor) = {
    for (i <- 0 until ipPad.getPixelCount)
      if (ipPad.get(i) == 0)
        ipPad.set(i, 1)
      else
        ipPad.set(i, 0)
  }
  def reConvertIntensityInSitu(ipPad: ImageProcessor) = {
    for (i <- 0 until ipPad.getPixelCount)
      if (ipPad.get(i) == 0)
        ipPad.set(i, 0xff)
      else
        ipPad.set(i, 0)
  }
  /**
   * Turns into background each foreground pixel with at most two foreground 8-neighbours and a
   * YokoiNumber below 2. Pad pixels are 1, so they fail the first test and, through
   * short-circuiting, their out-of-image neighbours are never read.
   */
  def preSmoothInSitu(ipPad: ImageProcessor) {
    def ZeroNeighbors(x: Int, y: Int) = countNeighbor(ipPad, x, y, _ == 0)
    // n(0) is the centre and n(1) to n(8) run E, NE, N, NW, W, SW, S, SE, 1 meaning nonzero.
    // Example: only W is foreground among the neighbours, so terms for i = 1, 3, 5, 7 are 0, 1, 0,
    // 0 and the sum is 1, and the pixel is removed.
    def YokoiNumber(x: Int, y: Int) = {
      val n = Array(if (ipPad.get(x, y) == 0) 0 else 1,
        if (ipPad.get(x + 1, y) == 0) 0 else 1,
        if (ipPad.get(x + 1, y - 1) == 0) 0 else 1,
        if (ipPad.get(x, y - 1) == 0) 0 else 1,
        if (ipPad.get(x - 1, y - 1) == 0) 0 else 1,
        if (ipPad.get(x - 1, y) == 0) 0 else 1,
        if (ipPad.get(x - 1, y + 1) == 0) 0 else 1,
        if (ipPad.get(x, y + 1) == 0) 0 else 1,
        if (ipPad.get(x + 1, y + 1) == 0) 0 else 1)
      var sum = 0
      var i = 1
      while (i <= 7) {
        // Only i = 7 wraps, giving i1 = 8 and i2 = 1.
        val i1 = if (i + 1 <= 8) i + 1 else i + 1 - 8
        val i2 = if (i + 2 <= 8) i + 2 else i + 2 - 8
        sum += n(i) - n(i) * n(i1) * n(i2)
        i += 2
      }
      sum
    }
    val (numX, numY) = UtilImg.dim(ipPad)
    for (y <- 0 until numY) {
      for (x <- 0 until numX) {
        // A mark of 2 already counts as nonzero in ZeroNeighbors and YokoiNumber, so pixels marked
        // earlier in the scan affect later tests; the second loop turns the marks into 1.
        if (ipPad.get(x, y) == 0 && ZeroNeighbors(x, y) <= 2 && YokoiNumber(x, y) < 2) ipPad.set(x, y, 2)
      }
    }
    for (y <- 0 until numY) {
      for (x <- 0 until numX) {
        if (ipPad.get(x, y) == 2) ipPad.set(x, y, 1)
      }
    }
  }

  /**
   * Scans the 3×3 window row by row, skipping the centre, and counts values satisfying cb, giving
   * 0 to 8; all eight positions are read, so the centre must lie at least one pixel inside the
   * image.
   */
  def countNeighbor(ip: ImageProcessor, xc: Int, yc: Int, cb: Int => Boolean): Int = {
    var (x, y) = (xc - 1, yc - 1)
    var acc = 0
    while (y <= yc + 1) {
      if (x > xc + 1) {
        y += 1
        x = xc - 1
      } else {
        val add = if (x == xc && y == yc) 0            
        else if (cb(ip.get(x, y))) 1 else 0
        acc += add
        x += 1
      }
    }
    acc
  }
  /**
   * Each pass runs MatchDu on every foreground pixel at least two pixels from the border, then
   * turns all marks of 2 into background.
   */
  def acuteAngleEmphasisInSitu(ipPad: ImageProcessor) {
    // A centre of 0 with 1s at (x, y-1) and (x, y-2) and 0 elsewhere in the 5×5 window, far
    // corners unchecked, matches; for k of at least 2 to 5, variants with the run widened one
    // pixel left or right in one or both upper rows also match. The last five templates mirror
    // these vertically. A match marks the centre 2, which lengthens the run of 1s by one once
    // converted.
    def MatchDu(x: Int, y: Int, k: Int) {
      if (ipPad.get(x - 2, y - 2) == 0 && ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 1 && ipPad.get(x + 1, y - 2) == 0 && ipPad.get(x + 2, y - 2) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 1 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 0 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 0 && ipPad.get(x + 1, y + 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 2 && ipPad.get(x - 2, y - 2) == 0 && ipPad.get(x - 1, y - 2) == 1 && ipPad.get(x, y - 2) == 1 && ipPad.get(x + 1, y - 2) == 0 && ipPad.get(x + 2, y - 2) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 1 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 0 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 0 && ipPad.get(x + 1, y + 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 3 && ipPad.get(x - 2, y - 2) == 0 && ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 1 && ipPad.get(x + 1, y - 2) == 1 && ipPad.get(x + 2, y - 2) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 1 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 0 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 0 && ipPad.get(x + 1, y + 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 4 && ipPad.get(x - 2, y - 2) == 0 && ipPad.get(x - 1, y - 2) == 1 && ipPad.get(x, y - 2) == 1 && ipPad.get(x + 1, y - 2) == 0 && ipPad.get(x + 2, y - 2) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 1 && ipPad.get(x, y - 1) == 1 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 0 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 0 && ipPad.get(x + 1, y + 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 5 && ipPad.get(x - 2, y - 2) == 0 && ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 1 && ipPad.get(x + 1, y - 2) == 1 && ipPad.get(x + 2, y - 2) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 1 && ipPad.get(x + 1, y - 1) == 1 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 0 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 0 && ipPad.get(x + 1, y + 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (ipPad.get(x - 2, y + 2) == 0 && ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 1 && ipPad.get(x + 1, y + 2) == 0 && ipPad.get(x + 2, y + 2) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 1 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 0 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 0 && ipPad.get(x + 1, y - 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 2 && ipPad.get(x - 2, y + 2) == 0 && ipPad.get(x - 1, y + 2) == 1 && ipPad.get(x, y + 2) == 1 && ipPad.get(x + 1, y + 2) == 0 && ipPad.get(x + 2, y + 2) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 1 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 0 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 0 && ipPad.get(x + 1, y - 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 3 && ipPad.get(x - 2, y + 2) == 0 && ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 1 && ipPad.get(x + 1, y + 2) == 1 && ipPad.get(x + 2, y + 2) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 1 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 0 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 0 && ipPad.get(x + 1, y - 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 4 && ipPad.get(x - 2, y + 2) == 0 && ipPad.get(x - 1, y + 2) == 1 && ipPad.get(x, y + 2) == 1 && ipPad.get(x + 1, y + 2) == 0 && ipPad.get(x + 2, y + 2) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 1 && ipPad.get(x, y + 1) == 1 && ipPad.get(x + 1, y + 1) == 0 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 0 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 0 && ipPad.get(x + 1, y - 2) == 0) {
        ipPad.set(x, y, 2);
      } else if (k >= 5 && ipPad.get(x - 2, y + 2) == 0 && ipPad.get(x - 1, y + 2) == 0 && ipPad.get(x, y + 2) == 1 && ipPad.get(x + 1, y + 2) == 1 && ipPad.get(x + 2, y + 2) == 0 &&
        ipPad.get(x - 2, y + 1) == 0 && ipPad.get(x - 1, y + 1) == 0 && ipPad.get(x, y + 1) == 1 && ipPad.get(x + 1, y + 1) == 1 && ipPad.get(x + 2, y + 1) == 0 &&
        ipPad.get(x - 2, y) == 0 && ipPad.get(x - 1, y) == 0 && ipPad.get(x, y) == 0 && ipPad.get(x + 1, y) == 0 && ipPad.get(x + 2, y) == 0 &&
        ipPad.get(x - 2, y - 1) == 0 && ipPad.get(x - 1, y - 1) == 0 && ipPad.get(x, y - 1) == 0 && ipPad.get(x + 1, y - 1) == 0 && ipPad.get(x + 2, y - 1) == 0 &&
        ipPad.get(x - 1, y - 2) == 0 && ipPad.get(x, y - 2) == 0 && ipPad.get(x + 1, y - 2) == 0) {
        ipPad.set(x, y, 2);
      }
    }
    // A pass that changes something lowers k by 2, so thresholds go 5, 3, 1 and at most three
    // passes run; at k = 1 only the two templates without a threshold remain.
    var k = 5
    var isAgain = true
    while (k >= 1 && isAgain) {
      val (numX, numY) = UtilImg.dim(ipPad)
      // A mark of 2 matches neither 0 nor 1 in any template, so a pixel changed earlier in this
      // pass blocks later windows that include it until the loop below converts it.
      for (y <- 2 until numY - 2) { for (x <- 2 until numX - 2) if (ipPad.get(x, y) == 0) MatchDu(x, y, k) }
      isAgain = false
      for (y <- 2 until numY - 2) {
        for (x <- 2 until numX - 2) {
          if (ipPad.get(x, y) == 2) {
            isAgain = true
            ipPad.set(x, y, 1)
          }
        }
      }
      if (isAgain) k -= 2
    }
  }
  
}
