/*
 * Splits each RGB slice into red, green and blue, shifts each channel by its own (dx, dy), and
 * merges them back into one color slice.
 */
package lpx.ijp.plg.registration

import scala.collection.JavaConversions._

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

final class RgbShifter(dxr: Double, dyr: Double, dxg: Double, dyg: Double, dxb: Double, dyb: Double, subPixel: Boolean) extends ProcConv {

  def titlePostfix = mkTitle("reg", dxr, dyr, dxg, dyg, dxb, dyb, subPixel)

  def procSli(ip: ImageProcessor) = {
    val (ipR, ipG, ipB) = ImgC.split(ip)

    val ipRs = getShifted(ipR, dxr, dyr, subPixel)
    val ipGs = getShifted(ipG, dxg, dyg, subPixel)
    val ipBs = getShifted(ipB, dxb, dyb, subPixel)

    ImgC.merge(ipRs, ipGs, ipBs)
  }

  private def getShifted(ip: ImageProcessor, dx: Double, dy: Double, subPixel: Boolean) = Img8.mkRet(ip) { ipDst =>
    // Interpolation is always on. In whole-pixel mode the rounded coordinates land on exact
    // pixels, so the read values match the source pixels.
    ip.setInterpolate(true)
    val (w, h) = UtilImg.dim(ipDst)
    for(y <- 0 until h; x <- 0 until w) {
      // Output (x, y) reads from (x+dx, y+dy), so the content moves by (-dx, -dy). Without
      // subPixel, dx=1.4 rounds to 1.
      val (px, py) = if(subPixel) (x + dx, y + dy) else (x + dx).round.toDouble -> (y + dy).round.toDouble
      ipDst.setf(x, y, ip.getInterpolatedValue(px, py).toFloat)
    }
  }

}
