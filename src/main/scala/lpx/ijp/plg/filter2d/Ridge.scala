/*
 * Zeroes pixels in ipDst that are not a local maximum of ip along any of four directions through a
 * 3x3 window. Border pixels are skipped, so they are never zeroed.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

object Ridge extends ProcConv {
  def titlePostfix = mkTitle("ridge")
  def procSli(ip: ImageProcessor): ImageProcessor = ImgA.dupRet(ip, false) { ipDst =>
    val (width, height) = UtilImg.dim(ip)
    for {
      y <- 1 until height - 1
      x <- 1 until width - 1
    } {
      val nw = ip.getf(x - 1, y - 1)
      val n  = ip.getf(x - 0, y - 1)
      val ne = ip.getf(x + 1, y - 1)

      val w  = ip.getf(x - 1, y - 0)
      val c  = ip.getf(x - 0, y - 0)
      val e  = ip.getf(x + 1, y - 0)

      val sw = ip.getf(x - 1, y + 1)
      val s  = ip.getf(x - 0, y + 1)
      val se = ip.getf(x + 1, y + 1)

      // keep the pixel if it is a local maximum along at least one of the four directions
      val rem =  (c >= e && c >  w) ||
                 (c >  e && c >= w) ||
                 (c >= n && c >  s) ||
                 (c >  n && c >= s) ||
                 (c >= ne && c >  sw) ||
                 (c >  ne && c >= sw) ||
                 (c >= nw && c >  se) ||
                 (c >  nw && c >= se)

      // Each axis in rem needs c above one opposite neighbour and not below the other. With w=5,
      // c=5 and e=3 that holds, but with w=c=e=5 it fails, so a pixel that is flat in all four
      // directions is zeroed.
      if (!rem) {
        ipDst.setf(x, y, 0f)
      }
    }
  }
}
