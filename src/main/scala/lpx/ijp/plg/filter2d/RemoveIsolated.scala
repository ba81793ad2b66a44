/*
 * Zeroes non-zero pixels whose eight neighbours are all zero, removing single-pixel specks. The
 * tests read ip while clearing writes go to ipDst.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.UtilImg

object RemoveIsolated extends ProcConv {
   def titlePostfix = mkTitle("remIso")
   def procSli(ip: ImageProcessor): ImageProcessor = ImgA.dupRet(ip, false) { ipDst =>
      val (width, height) = UtilImg.dim(ip)
      for {
         // The loops skip the one-pixel border, so every neighbour index stays inside the image
         // and border pixels are never cleared.
         y <- 1 until height - 1
         x <- 1 until width - 1
      } {
         // clear a non-zero pixel whose eight neighbours are all zero
         if (ip.get(x, y) != 0 &&
             ip.get(x - 1, y - 1) == 0 &&
             ip.get(x - 0, y - 1) == 0 &&
             ip.get(x + 1, y - 1) == 0 &&
             ip.get(x - 1, y - 0) == 0 &&
             ip.get(x + 1, y - 0) == 0 &&
             ip.get(x - 1, y + 1) == 0 &&
             ip.get(x - 0, y + 1) == 0 &&
             ip.get(x + 1, y + 1) == 0) {

               ipDst.set(x, y, 0)
         }
      }
   }
}
