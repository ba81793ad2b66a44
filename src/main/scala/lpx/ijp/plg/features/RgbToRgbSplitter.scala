/*
 * Splits an RGB image into red, green and blue channels, each paired with its color name.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor
import lpx.ijp.lib._

object RgbToRgbSplitter extends RgbSplitter {
  def apply(ipRgb: ImageProcessor): Array[(ImageProcessor, String)] = { 
    val (ipR, ipG, ipB) = ImgC.split(ipRgb)
    Array((ipR, "red"), (ipG, "green"), (ipB, "blue"))
  }
}
