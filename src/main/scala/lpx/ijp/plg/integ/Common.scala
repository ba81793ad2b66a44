/*
 * Running-sum passes over float pixels: each writes into ipDst the cumulative sum of ipSrc along
 * rows, columns or one of two diagonals. Each pixel is read, then written, once per pass, so ipSrc
 * and ipDst may be one processor.
 */
package lpx.ijp.plg.integ

import ij.process.ImageProcessor

// In UL origin, to DR,
object Common {

  /* for Horiz/Vert */
  // ipSrc -> ipDst,
  // In: i=0..,n, Out: j=0..,i
  def addLeftToRightInSitu(
    ipSrc: ImageProcessor,
    ipDst: ImageProcessor,
    numX: Int,
    numY: Int
  ): Unit = {

    for (y <- 0 until numY) {
      var acc = 0f
      for (x <- 0 until numX) { // y: fixed
        acc = acc + ipSrc.getf(x, y)
        ipDst.setf(x, y, acc)
      }
    }
  }

  // In: i=0,..,n, Out: j=0,..,i
  def addUpToDownInSitu(
    ipSrc: ImageProcessor,
    ipDst: ImageProcessor,
    numX: Int,
    numY: Int
  ): Unit = {

    for (x <- 0 until numX) {
      var acc = 0f
      for (y <- 0 until numY) { // x: fixed
        acc = acc + ipSrc.getf(x, y)
        ipDst.setf(x, y, acc)
      }
    }
  }

  /* for Two diags */
  // In: i=0..,n Out:j=0..,i
  def addUpperLeftToDownerRight(
      ipSrc:ImageProcessor,
      ipDst:ImageProcessor,
      numX: Int,
      numY: Int): Unit = {

    // Diagonals starting on the left column run down-right to the bottom or right edge; on a 3×3
    // image, (2,2) gets src(0,0)+src(1,1)+src(2,2).
    for (y <- numY - 1 to 0 by -1) {
      var acc = 0f
      var dy  = 0
      for (x <- 0 until (math.min(numY - y, numX))) {
        acc = acc + ipSrc.getf(x, y + dy)
        ipDst.setf(x, y + dy, acc)
        dy = dy + 1
      }
    }
    // Remaining diagonals start on the top row at x>=1.
    for (x <- 1 until numX) {
      var acc = 0f
      var dx  = 0
      for (y <- 0 until math.min(numX - x, numY)) {
        acc = acc + ipSrc.getf(x + dx, y)
        ipDst.setf(x + dx, y, acc)
        dx = dx + 1
      }
    }
  }

  /* for Two diags */
  def addUpperRightToDownerLeft(
      ipSrc:ImageProcessor,
      ipDst:ImageProcessor,
      numX: Int,
      numY: Int): Unit = {

    for (y <- numY - 1 to 0 by -1) {
      var acc = 0f
      var dy  = 0
      // Walks down-left from the right column; the lower x bound stops it at the bottom or left
      // edge.
      for (x <- numX-1 to math.max(numX - numY + y, 0) by -1) {
      	acc = acc + ipSrc.getf(x, y + dy)
        ipDst.setf(x, y + dy, acc)
        dy = dy + 1
      }
    }
    // Top-row starts skip the right column, already walked when y=0 above; dx falls so each walk
    // moves left.
    for (x <- numX - 2 to 0 by -1) {
      var acc = 0f
      var dx  = 0
      for (y <- 0 until math.min(x + 1, numY)) {
        acc = acc + ipSrc.getf(x + dx, y)
        ipDst.setf(x + dx, y, acc)
        dx = dx - 1
      }
    }
  }
}
