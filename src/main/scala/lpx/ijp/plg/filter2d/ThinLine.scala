/*
 * Marks ridge pixels by copying a value into a new float result when it is strictly greater than
 * both horizontal neighbours or, failing that, both vertical ones; other pixels are not written.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib._

object ThinLine extends ProcTitler with AppBase with ProcBase with ProcConv {
  override
  def titlePostfix: String = mkTitle(Seq("tl"))

  override
  def procSli(ip:ImageProcessor): ImageProcessor = {
    ImgF.mkRet(ip) { ipDst =>
      val (numX, numY) = UtilImg.dim(ip)
      for      (y <- 0 until numY; x <- 0 until numX) {
        val c = ip.getf(x, y)
        // Top and bottom rows are tested only horizontally, and their corner pixels are never
        // copied.
        if (y == 0 || y == numY - 1) {
          if (x>0 && x< numX - 1 && c > ip.getf(x-1, y) && c > ip.getf(x+1, y)) {
            ipDst.setf(x, y, c)
          }
        }
        else {
          if      (x == 0 || x == numX-1) {
            if (c > ip.getf(x, y-1) && c > ip.getf(x, y+1)) {
              ipDst.setf(x, y, c)
            }
          }
          else if (c > ip.getf(x-1, y) && c > ip.getf(x+1, y)) {
            ipDst.setf(x, y, c)
          }
          else if (c > ip.getf(x, y-1) && c > ip.getf(x, y+1)) {
            ipDst.setf(x, y, c)
          }
        }
      }
    }
  }
}
