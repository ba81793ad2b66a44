/*
 * Running maximum along each row over a centred window of range pixels, read from an input that
 * Range has already padded.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg}

final class Maximum(range: Int, axis: Symbol) extends Range(range, axis, "max") {

  protected def procSliHorizWithPad(ip: ImageProcessor): ImageProcessor =
    ImgF.mkRet(ip) { ipDst =>
      val mid = (range - 1) / 2
      val (wid, hgt) = UtilImg.dim(ip)
      var y = 0
      while (y < hgt) {
        // Only x from mid to wid-mid-1 is written; with range 5, mid is 2 and x=2 takes the
        // maximum of columns 0 to 4.
        var x = mid
        val stop = wid - mid
        while (x < stop) {
          var value = ip.getf(x - mid, y)
          var k = -mid + 1
          while (k <= mid) {
            value = math.max(value, ip.getf(x + k, y))
            k += 1
          }
          ipDst.setf(x, y, value)
          x += 1
        }
        y += 1
      }
    }
}
