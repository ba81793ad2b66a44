/*
 * Splits an RGB image into three color-space channels, multiplies each by 255, and labels them ch1
 * to ch3.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.color.Rgb2ColorSpace

object RgbToLabSplitter extends RgbSplitter {
  /**
   * Built once and reused by every call.
   */
  private val colorSpace = new Rgb2ColorSpace(false)

  def apply(ipRgb: ImageProcessor): Array[(ImageProcessor, String)] = {
    val (ipI1, ipI2, ipI3) = colorSpace.procSli(ipRgb, 'EC090520)

    val ips = Array(ipI1, ipI2, ipI3).map { ip =>
      ImgF.PixelWise.multiply(255f, ip)
    }
    Array((ips(0), "ch1"), (ips(1), "ch2"), (ips(2), "ch3"))
  }
}
