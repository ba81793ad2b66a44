/*
 * Turns each packed RGB pixel into a float gray pixel, the weighted sum of its three channel
 * bytes.
 */
package lpx.ijp.plg.color

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilColorSpace.RgbObj.int2bytes

final class Rgb2Gray(wR: Double = 0.299d, wG: Double = 0.587d, wB: Double = 0.114d) extends ProcConv {

  override def titlePostfix = mkTitle("g")

  override def procSli(ip: ImageProcessor) =
    ImgF.mkRet(ip)((ipRet) => {
      for (i <- 0 until ip.getPixelCount) {
        val (r, g, b) = int2bytes(ip.get(i))
        // The default weights add up to 1, so white (255,255,255) gives 255. Other weights are
        // used as given, without normalizing.
        ipRet.setf(i, (r * wR + g * wG + b * wB).toFloat)
      }
    })

}
