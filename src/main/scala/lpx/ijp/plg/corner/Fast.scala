/*
 * Detects corners with a segment test. Each pixel at least 3 from the border is compared with 16
 * pixels on a ring of radius 3 around it. The pixel passes if 12 consecutive ring pixels are all
 * brighter than it by more than thr, or all darker by more than thr. A passing pixel gets the sum
 * of those 12 differences. Other pixels are not written and keep whatever mkRet gave the output.
 */
package lpx.ijp.plg.corner

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.ImgF.mkRet
import lpx.ijp.lib.UtilImg._

/**
 * Feature from Accelerated Segment Test
 */
final class Fast(thr: Int) extends ProcConv {
  def titlePostfix = mkTitle("fast", thr)
  def procSli(ip: ImageProcessor) = mkRet(ip) { ipDst =>
    val arr = Array.ofDim[Float](16)
    val (numX, numY) = dim(ip)
    // The 3-pixel margin keeps every ring sample inside the image.
    for (y <- 3 until numY - 3;
         x <- 3 until numX - 3) {
      val c = ip.getf(x, y)
      // 1. get 16 elements on the boundary
      arr(0) = ip.getf(x, y - 3)
      arr(1) = ip.getf(x + 1, y - 3)
      arr(2) = ip.getf(x + 2, y - 2)
      arr(3) = ip.getf(x + 3, y - 1)
      arr(4) = ip.getf(x + 3, y)
      arr(5) = ip.getf(x + 3, y + 1)
      arr(6) = ip.getf(x + 2, y + 2)
      arr(7) = ip.getf(x + 1, y + 3)
      arr(8) = ip.getf(x, y + 3)
      arr(9) = ip.getf(x - 1, y + 3)
      arr(10) = ip.getf(x - 2, y + 2)
      arr(11) = ip.getf(x - 3, y + 1)
      arr(12) = ip.getf(x - 3, y)
      arr(13) = ip.getf(x - 3, y - 1)
      arr(14) = ip.getf(x - 2, y - 2)
      arr(15) = ip.getf(x - 1, y - 3)
      // 2. check number that intensities are larger than or small than intensity of center pixel 
      // require 12 continuous
      var length = 0
      var acc = 0.0f
      var i = 0
      // Scanning 27 steps (16 + 11) lets a run wrap past index 15 back to 0. For example, a run
      // over ring indices 10..15 and 0..5 reaches 12 at i=21. The loop stops at length 12, so acc
      // holds exactly 12 differences.
      while (length < 12 && i < 27) {
        val j = i % 16
        val diff = arr(j) - c
        if (diff > thr) {
          length += 1
          acc += diff
        } else {
          length = 0
          acc = 0
        }
        i += 1
      }
      if (length >= 12)
        ipDst.setf(x, y, acc)
      else {
        // The darker test runs only when the brighter test fails, so a brighter run wins.
        length = 0
        acc = 0
        var i = 0
        while (length < 12 && i < 27) {
          val j = i % 16
          val diff = c - arr(j)
          if (diff > thr) {
            length += 1
            acc += diff
          } else {
            length = 0
            acc = 0
          }
          i += 1
        }
        if (length >= 12)
          ipDst.setf(x, y, acc)
      }
    }
  }
}
