/*
 * Marks boundaries between regions of a segmented slice: procSliWith reports each position whose
 * value differs from its right or lower neighbour, and procSli sets it to 255 in the image from
 * mkRet. With connect8 that result goes through BilevelThinWuTsai92; count reruns procSli and
 * tallies 255 pixels.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8._
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg._
import lpx.ijp.plg.bilevel_thin.BilevelThinWuTsai92

class EdgeForSegmented(connect8: Boolean) extends ProcConv {
  def titlePostfix = mkTitle("es", connect8)

  def procSli(ip: ImageProcessor) = {
    val ipConn4 = mkRet(ip) { ipDst => procSliWith(ip){ (x,y) =>
      ipDst.set(x, y, 255)
    }}
    if (connect8) {
      (new BilevelThinWuTsai92(false, false, false, false)).procSli(ipConn4)
    }
    else
      ipConn4
  }
  def count(ip: ImageProcessor) = {
    val ipRes = procSli(ip)
    var acc = 0
    for (i <- 0 until ipRes.getPixelCount)
      if (ipRes.get(i) == 255) acc += 1
    acc
  }

  // calls cb for each pixel whose value differs from its right or lower neighbour
  private[this] def procSliWith(ip: ImageProcessor)(cb: (Int, Int) => Unit) {
    val (i, j) = dim(ip)
    for {
      y <- 0 until j - 1
    } {
      for {
        x <- 0 until i - 1
      } {
        val cur = ip.getf(x, y)
        if (ip.getf(x+1, y) != cur || ip.getf(x, y+1) != cur) cb(x, y)
      }
      // The last column has no right neighbour, so only the pixel below is compared.
      if (ip.getf(i-1, y) != ip.getf(i-1, y+1)) cb(i-1, y)
    }
    for {
      x <- 0 until i - 1
    } {
      if (ip.getf(x, j-1) != ip.getf(x+1, j-1)) cb(x, j-1)
    }
  }
}
