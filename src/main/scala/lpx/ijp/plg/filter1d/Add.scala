/*
 * Turns each row into its running sum, so a row 1, 2, 3 becomes 1, 3, 6; both entry points hand
 * the work to procSliHorizTo.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, ImgF}

final class Add(axis: Symbol) extends ProcAxisSwapper(axis, Seq("add")) {
  // Cumulative sum along each row.
  def procSliHorizTo(ipSrc: ImageProcessor, ipDst: ImageProcessor) {
    val (numX, numY) = UtilImg.dim(ipSrc)
    var y = 0
    while (y < numY) {
      var x = 1
      var akk = ipSrc.getf(0, y)
      ipDst.setf(0, y, akk)
      while (x < numX) {
        akk += ipSrc.getf(x, y)
        ipDst.setf(x, y, akk)
        x += 1
      }
      y += 1
    }
  }

  def procSliHorizInSitu(ip: ImageProcessor) {
    // Writing into the source works because each pixel is read before its own position is
    // overwritten.
    procSliHorizTo(ip, ip)
  }

  def procSliHoriz(ip: ImageProcessor) = ImgF.mkRet(ip) {
    procSliHorizTo(ip, _)
  }
}
