package lpx.ijp.plg.filter1d

import ij.process._
import lpx.ijp.lib.{ImgF, UtilImg}

/**
  * Accumulate difference --- y(i) = \sigma_{j}|x(j) - x(j-1)| for j upto i
  * @param axis axis to scan
  */
final class AddDiff(axis: Symbol) extends ProcAxisSwapper(axis, Seq("addd")) {

  /** do not allocate memory, write the result to ipDst */
  def procSliHorizTo(ipSrc: ImageProcessor, ipDst: ImageProcessor): Unit = {
    // The first pixel is copied as is and differences start at x = 1, so a row 1, 3, 2 gives 1, 3,
    // 4.
    val (w, h) = UtilImg.dim(ipSrc)
    for (y <- 0 until h) {
      var acc = ipSrc.getf(0, y)
      var pre = acc
      ipDst.setf(0, y, acc)
      for (x <- 1 until w) {
        val cur = ipSrc.getf(x, y)
        acc += (cur - pre).abs
        // pre keeps the source value read before column x is written, so ipSrc and ipDst may be
        // the same image.
        pre = cur
        ipDst.setf(x, y, acc)
      }
    }
  }

  /** do not allocate memory. updata img in */
  def procSliHorizInSitu(ip: ImageProcessor): Unit = {
    procSliHorizTo(ip, ip)
  }

  /** accumulate diff. return a new image */
  def procSliHoriz(ip: ImageProcessor): ImageProcessor = {
    ImgF.mkRet(ip)(procSliHorizTo(ip, _))
  }
}
