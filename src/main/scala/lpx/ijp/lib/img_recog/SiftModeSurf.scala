/*
 * Sums weighted dx, |dx|, dy and |dy| over each grid region; with ext each sum is split in two by
 * the sign of the other component, giving 8 entries. Each block is then either scaled to unit
 * length or divided by its pixel count, and the whole vector may be scaled to unit length
 * afterwards.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor

class SiftModeSurf(grid: SiftGrid,
                   normAll: Boolean,
                   normRegion: Boolean,
                   ext: Boolean) extends SiftMode {

  def numDimPerSubRegion = if (ext) 8 else 4
  def numRegion = grid.x0s.size

  /**
   * Scales arr from startIdx for len entries to unit Euclidean length; an all-zero span is left
   * unchanged.
   */
  private def normalizeInSitu(arr: Array[Float], startIdx: Int, len: Int) {
    val acc = (startIdx until (startIdx + len)).foldLeft(0.0f) { (acc, i) => acc + arr(i) * arr(i) }
    if (acc > 0.0f) {
      val factor = (1.0 / math.sqrt(acc)).toFloat
      for (i <- startIdx until (startIdx + len)) {
        arr(i) *= factor
      }
    }
  }

  def dxdyToVct(ipDx: ImageProcessor, ipDy: ImageProcessor, dstVct: Array[Float]) {
    var dstVctIdx: Int = 0
    for (i <- 0 until numRegion) {
      val x0 = grid.x0s(i)
      val y0 = grid.y0s(i)
      val n = grid.n0s(i)
      var accDx, accDxAbs, accDy, accDyAbs = 0.0f
      var accDx2, accDxAbs2, accDy2, accDyAbs2 = 0.0f
      for (
        y <- y0 until (y0 + n);
        x <- x0 until (x0 + n)
      ) {
        val w = grid getWeight (x, y)
        val dx = w * ipDx.getf(x, y)
        val dy = w * ipDy.getf(x, y)
        // dy sums split on dx > 0 and dx sums on dy > 0, with zero going to the second set; dx=-1,
        // dy=2 adds 2 to accDy2 and -1 to accDx.
        if (ext) {
          if (dx > 0.0) {
            accDy += dy; accDyAbs += dy.abs
          } else {
            accDy2 += dy; accDyAbs2 += dy.abs
          }
          if (dy > 0.0) {
            accDx += dx; accDxAbs += dx.abs
          } else {
            accDx2 += dx; accDxAbs2 += dx.abs
          }
        } else {
          accDx += dx; accDxAbs += dx.abs
          accDy += dy; accDyAbs += dy.abs
        }
      }
      // Each block holds dx, |dx|, dy, |dy|, then the second set when ext is on.
      dstVct(dstVctIdx + 0) = accDx
      dstVct(dstVctIdx + 1) = accDxAbs
      dstVct(dstVctIdx + 2) = accDy
      dstVct(dstVctIdx + 3) = accDyAbs
      if (ext) {
        dstVct(dstVctIdx + 4) = accDx2
        dstVct(dstVctIdx + 5) = accDxAbs2
        dstVct(dstVctIdx + 6) = accDy2
        dstVct(dstVctIdx + 7) = accDyAbs2
      }
      if (normRegion) normalizeInSitu(dstVct, dstVctIdx, numDimPerSubRegion)
      else {
        val factor = 1.0f / (n * n)
        for (j <- 0 until numDimPerSubRegion) {
          dstVct(dstVctIdx + j) *= factor
        }
      }
      dstVctIdx += numDimPerSubRegion
    }
    if (normAll) normalizeInSitu(dstVct, 0, numDimFromSq)
  }
}
