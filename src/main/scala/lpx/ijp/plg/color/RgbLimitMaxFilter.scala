/*
 * Paints a 3x3 square of one fixed RGB colour around each interior pixel whose red, green and blue
 * values each fall inside a window centred on that colour. procSli splits the source into channels
 * and tests each pixel with isTarget. It writes only into the duplicate, so the tests always read
 * the source values, even where earlier squares overlap.
 */
package lpx.ijp.plg.color

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilColorSpace
import lpx.ijp.lib.ProcConv

private class RgbLimitMaxFilter(redValue: Int, greenValue: Int, blueValue: Int,
  redRange: Int, greenRange: Int, blueRange: Int) extends ProcConv {
  require(redValue >= 0 && redValue <= 255 && greenValue >= 0 && greenValue <= 255 && blueValue >= 0 && blueValue <= 255)
  require(redRange > 0 && greenRange > 0 && blueRange > 0)

  override def titlePostfix: String = mkTitle(Seq(
    "RgbLimitMaxFilter", redValue, greenValue, blueValue, redRange, greenRange, blueRange))

  private val dstValue = UtilColorSpace.RgbObj.bytes2int(redValue, greenValue, blueValue)

  /**
   * The half-widths use integer division, so the accepted window is value ± half. For example,
   * redValue 100 with redRange 5 or 4 gives half 2 and accepts reds 98 to 102, while redRange 1
   * gives half 0 and accepts only 100 exactly.
   */
  private val redHalf = redRange / 2
  private val greenHalf = greenRange / 2
  private val blueHalf = blueRange / 2

  override def procSli(ip: ImageProcessor): ImageProcessor = {
    ImgC.dupRet(ip, false, ipDst => {
      val (ipRed, ipGreen, ipBlue) = ImgC.split(ip)

      for (y <- 0 until ip.getHeight) {
        for (x <- 0 until ip.getWidth) {
          // ipDst starts as a copy of the source, so every painted square stays whole. Edge pixels
          // start no square. This keeps every 3x3 write inside the image.
          if (y >= 1 && y < ip.getHeight - 1 &&
            x >= 1 && x < ip.getWidth - 1 &&
            isTarget(ipRed.get(x, y), ipGreen.get(x, y), ipBlue.get(x, y))) {
            ipDst.set(x - 1, y - 1, dstValue)
            ipDst.set(x, y - 1, dstValue)
            ipDst.set(x + 1, y - 1, dstValue)
            ipDst.set(x - 1, y, dstValue)
            ipDst.set(x, y, dstValue)
            ipDst.set(x + 1, y, dstValue)
            ipDst.set(x - 1, y + 1, dstValue)
            ipDst.set(x, y + 1, dstValue)
            ipDst.set(x + 1, y + 1, dstValue)
          }
        }
      }
    })
  }

  private def isTarget(red: Int, green: Int, blue: Int): Boolean = {
    red >= redValue - redHalf && red <= redValue + redHalf &&
      green >= greenValue - greenHalf && green <= greenValue + greenHalf &&
      blue >= blueValue - blueHalf && blue <= blueValue + blueHalf
  }
}
