package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

final class TruncMedian(size: Int) extends ProcConv {
  private val half = size/2

  override def titlePostfix = mkTitle("truncMed", size)

  /** Applies this converter on the specified slice image.
    * @param ip the source slice image.
    */
  def procSli(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip) { ipDst =>
      val (width, height) = UtilImg.dim(ip)
      val yArr            = Array.range(0, height)
      Util.parallelForeach(yArr) { (y, idx, thr) =>
        // Window spans size rows from y-half, clipped at the edges; size 4 covers y-2..y+1.
        val y0 = math.max(0, y - half)
        val y1 = math.min(height, y - half + size)
        var x = 0
        while (x < width) {
          val x0        = math.max(0, x - half)
          val x1        = math.min(width, x - half + size)
          val neighbors = (for (cy <- y0 until y1; cx <- x0 until x1) yield ip.getf(cx, cy))
            .sorted.toArray
          ipDst.setf(x, y, procNeighbors(neighbors, 0, neighbors.length - 1))
          x += 1
        }
      }
    }

  /** Trims outliers from the sorted `neighbors` in `start..stop` until mean
    * and median agree or one value is left.
    */
  private def procNeighbors(neighbors: Array[Float], start: Int, stop: Int): Float = {
    if (start >= stop) return neighbors(start)
    var acc   = 0f
    var i     = start
    while (i <= stop) {
      acc += neighbors(i)
      i   += 1
    }
    val mean  = acc / (stop - start + 1)
    // An even count takes the lower middle value.
    val med   = neighbors((stop + start) / 2)

    if (mean == med) return mean
    if (mean >  med) {  // remove upper outliers:
      // Mirrors the minimum about the median: min 2 and median 5 cut everything above 8.
      val upper = 2 * med - neighbors(start)
      i = stop
      while (i >= start && neighbors(i) > upper) i -= 1
      // Capping at stop-1 drops at least one value, so the recursion always ends.
      procNeighbors(neighbors, start, math.min(i, stop - 1))

    } else {            // remove lower outliers:
      val lower = 2 * med - neighbors(stop)
      i = start
      while (i <= stop && neighbors(i) < lower) i += 1
      // Likewise start+1 always drops at least one low value.
      procNeighbors(neighbors, math.max(i, start + 1), stop)
    }
  }
}
