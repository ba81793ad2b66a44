/*
 * Non-maximum suppression on a slice: in the result image, an interior pixel gets its own value
 * written only when it is at least as large as each of its eight neighbours.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.ProcConv

object NonMaxSuppress extends ProcConv {
  override def titlePostfix = mkTitle(Seq("nms"))
  override def procSli(ip: ImageProcessor) = {
    ImgA mkRet (ip, ipDst => {
      val (w, h) = lpx.ijp.lib.UtilImg dim ip
      // Loops start and stop one pixel from each edge, so every neighbour index stays in bounds
      // and the border pixels are never written.
      for (y <- 1 until h - 1; x <- 1 until w - 1) {
        val c = ip getf (x, y)
        if (c >= ip.getf(x-1, y-1) && c >= ip.getf(x, y-1) && c >= ip.getf(x+1, y-1) &&
            c >= ip.getf(x-1, y)   &&                         c >= ip.getf(x+1, y) &&
            c >= ip.getf(x-1, y+1) && c >= ip.getf(x, y+1) && c >= ip.getf(x+1, y+1))
          ipDst setf (x, y, c)
      }
    })
  }
}
