/*
 * Gray-weighted distance transform: each foreground pixel gets the least sum of weights along a
 * 4-connected path to a zero pixel, found by repeating a forward and a backward raster pass until
 * nothing changes; with the 0/1 mask as weights this is a city-block distance.
 */
package lpx.ijp.plg.dist_trfm

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.UtilImg

class GrayWeight(negToo: Boolean) extends ProcConv with DistTrfmBase {
  override def titlePostfix = mkTitle("gwdt", negToo)
  override def procSli(ip: ImageProcessor) =
    ImgPad.ZeroFill.withPad(ip, 1) { ipPad =>
      if (negToo) {
        val ipSrcNeg = Common.get01(ipPad, true)
        ipSrcNeg.dilate()
        Common.mergeToFirstInSitu(
          this.procSliWhiteBlob(Common.get01(ipPad, false)),
          this.procSliWhiteBlob(ipSrcNeg),
          ipPad)
      } else {
        this.procSliWhiteBlob(Common.get01(ipPad, false))
      }
    }
  override def procSliWhiteBlob(ip: ImageProcessor) = {
    val (w, h) = UtilImg.dim(ip)
    val len = w * h
    val src: Array[Float] = ImgF.toArr(ip, false)
    // Adding a weight of 1 to Float.MaxValue rounds back to MaxValue, so unreached sums do not
    // grow.
    val dst: Array[Float] = src map { x => if (x <= 0) 0 else Float.MaxValue }
    val pre = new Array[Float](dst.size)
    // repeat both passes until the distances no longer change
    do {
      dst.copyToArray(pre)
      // forward
      for (k <- 0 until len) {
        // The first row and column lack an upper or left neighbour and are skipped; e.g. left 0,
        // upper 3 and weight 1 give 1.
        if (k >= w && k % w != 0) {
          dst(k) = scala.math.min(pre(k),
            scala.math.min(dst(k - 1), dst(k - w)) + src(k))
        }
      }
      // backward
      for (k <- len - 1 to 0 by -1) {
        if (k < len - w && (k + 1) % w != 0) {
          dst(k) = scala.math.min(dst(k),
            scala.math.min(dst(k + 1), dst(k + w)) + src(k))
        }
      }
    } while (dst.deep != pre.deep)
    for (k <- 0 until len)
      // Pixels never reached keep MaxValue and come out as 0.
      dst(k) = if (dst(k) == Float.MaxValue) 0 else dst(k)
    ImgF.fromArr(w, h, dst)
  }
}
