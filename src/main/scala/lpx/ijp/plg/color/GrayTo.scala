/*
 * Builds a copy of each slice in which near-gray pixels are replaced by the fixed colour (r, g, b)
 * and every other pixel keeps its value.
 */
package lpx.ijp.plg.color

import ij.process.ImageProcessor

import lpx.ijp.lib.ImgC;
import lpx.ijp.lib.ProcConv;
import lpx.ijp.lib.UtilColorSpace;

/** Change gray color to some fixed color. */
final class GrayTo(
    thr:Int, r:Int, g:Int, b:Int
) extends ProcConv {

  def titlePostfix:String = mkTitle("grayTo", thr, r, g, b)

  private val drawColor = UtilColorSpace.RgbObj bytes2int (r, g, b)

  def procSli(ipSrc:ImageProcessor):ImageProcessor = {
    val ipRet = ImgC mk ipSrc
    0 until ipSrc.getPixelCount foreach { i =>
      val color = ipSrc get i
      val (cr, cg, cb) = UtilColorSpace.RgbObj int2bytes color
      // Only adjacent channel pairs are compared, so red and blue may differ by up to 2*thr; with
      // thr 10, (100,108,116) still counts as gray.
      if (math.abs(cr - cg) <= thr && math.abs(cg - cb) <= thr)
        ipRet.set(i, drawColor)
      else ipRet.set(i, color)
    }
    ipRet
  }
}
