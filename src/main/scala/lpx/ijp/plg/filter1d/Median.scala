/*
 * Running median along each row over a centred window of range pixels, gathered into one reused
 * buffer and passed to MedianLib.byModifind.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{Median => MedianLib, ImgF, UtilImg}

final class Median(range: Int, axis: Symbol) extends Range(range, axis, "med") {

  protected def procSliHorizWithPad(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip) { ipDst =>
      val arr = new Array[Float](range)
      val mid = (range - 1) / 2
      val (wid, hgt) = UtilImg.dim(ip)
      var y = 0
      while (y < hgt) {
        var x = mid
        val stop = wid - mid
        while (x < stop) {
          // The buffer is refilled whole for each x, so any reordering of arr done by the median
          // call cannot carry over to the next pixel.
          var k = -mid
          while (k <= mid) {
            arr(k + mid) = ip.getf(x + k, y)
            k += 1
          }
          ipDst.setf(x, y, MedianLib.byModifind(arr))
          x += 1
        }
        y += 1
      }
    }
}
