/*
 * Marks as 255 each zero pixel touching a nonzero pixel, so the result traces the outer side of
 * each region. Only interior nonzero pixels are visited, though their zero neighbours may lie on
 * the border.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8._
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg._

class OuterEdgeForSegmented(connect8: Boolean) extends ProcConv {
  def titlePostfix = mkTitle("oes", connect8)

  def procSli(ip: ImageProcessor) = {
    mkRet(ip){ ipRet =>
      val (i, j) = dim(ip)
      for {
        y <- 1 until j -1
        x <- 1 until i - 1
      } {
        if (ip.get(x, y) != 0) {
          if (ip.get(x-1, y) == 0) ipRet.set(x-1, y, 255)
          if (ip.get(x, y-1) == 0) ipRet.set(x, y-1, 255)
          if (ip.get(x+1, y) == 0) ipRet.set(x+1, y, 255)
          if (ip.get(x, y+1) == 0) ipRet.set(x, y+1, 255)
          // Without connect8 the four diagonal zero neighbours are marked as well.
          if (!connect8) {
            if (ip.get(x-1, y-1) == 0) ipRet.set(x-1, y-1, 255)
            if (ip.get(x+1, y-1) == 0) ipRet.set(x+1, y-1, 255)
            if (ip.get(x-1, y+1) == 0) ipRet.set(x-1, y+1, 255)
            if (ip.get(x+1, y+1) == 0) ipRet.set(x+1, y+1, 255)
          }
        }
      }
    }
  }
}
