/*
 * Marks nonzero pixels lying on a region's inner boundary as 255 in the image from mkRet. Nonzero
 * pixels on the image border are always marked; an interior nonzero pixel is marked when a
 * neighbour is zero.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8._
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg._

class InnerEdgeForSegmented(connect8: Boolean) extends ProcConv {
  def titlePostfix = mkTitle("ies", connect8)

  def procSli(ip: ImageProcessor) = {
    mkRet(ip){ ipRet =>
      val (i, j) = dim(ip)
      for {
        x <- 0 until i
      } {
        if (ip.get(x, 0) != 0) ipRet.set(x, 0, 255)
        if (ip.get(x, j-1) != 0) ipRet.set(x, j-1, 255)
      }
      for {
        y <- 0 until j
      } {
        if (ip.get(0, y) != 0) ipRet.set(0, y, 255)
        if (ip.get(i-1, y) != 0) ipRet.set(i-1, y, 255)
      }
      for {
        y <- 1 until j -1
        x <- 1 until i - 1
      } {
        if (ip.get(x, y) != 0) {
          var edgeFlag = false
          if (ip.get(x-1, y) == 0 || ip.get(x, y-1) == 0 || ip.get(x+1, y) == 0 || ip.get(x, y+1) == 0) {
            edgeFlag = true
          }
          // Without connect8 the diagonals count too, so a pixel touching zero only by a corner is
          // still marked.
          if (!edgeFlag && !connect8) {
            if (ip.get(x-1, y-1) == 0 || ip.get(x+1, y-1) == 0 || ip.get(x-1, y+1) == 0 || ip.get(x+1, y+1) == 0) {
              edgeFlag = true
            }
          }
          if (edgeFlag) ipRet.set(x, y, 255)
        }
      }
    }
  }
}
