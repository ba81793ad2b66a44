package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg}

/**
  * Peak detector.
  * A pixel is a peak if it is larger to two neighbors in the specified direction.
  *
  * <p> The result image contains only local maxs. Others are set to zero.
  * @param pickEq picks plateu if true. picks peak only if false
  * @param wantPeak picks peak if true. picks bottom only if false
  * @param axis direction to scan peaks
  */
final class PeakOrBottom(pickEq: Boolean, wantPeak: Boolean, axis: Symbol)
    extends ProcAxisSwapper(axis, Seq(if (wantPeak) "pk" + (if (pickEq) "e" else "") else "bt" + (if (pickEq) "e" else ""))) {

  def procSliHoriz(ip: ImageProcessor) = ImgF.mkRet(ip) {
    ipDst =>
      val (w, h) = UtilImg.dim(ip)
      // Each tested pixel needs a left and a right neighbour.
      require(w >= 3, "3 steps required")

      for (y <- 0 until h) {
        var (pre, cur) = (ip.getf(0, y), ip.getf(1, y))
        // The first and last columns are never tested and are never written here.
        var x = 1

        while (x < w - 1) {
          val nxt = ip.getf(x + 1, y)

          if (wantPeak) {
            if (pickEq) {
              // With pickEq, every pixel of a flat run that is not below its neighbours is kept.
              if (cur >= pre && cur >= nxt) ipDst.setf(x, y, cur)
            } else {
              if (cur > pre && cur > nxt) ipDst.setf(x, y, cur)
            }
          } else {
            if (pickEq) {
              if (cur <= pre && cur <= nxt) ipDst.setf(x, y, cur)
            } else {
              if (cur < pre && cur < nxt) ipDst.setf(x, y, cur)
            }
          }

          // The window slides one step, so each pixel is read only once.
          pre = cur
          cur = nxt
          x += 1
        }
      }
  }
}
