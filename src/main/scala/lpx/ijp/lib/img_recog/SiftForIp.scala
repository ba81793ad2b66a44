/*
 * Turns one square window of an image into a feature vector: each band is cropped, scaled to 18x18
 * with interpolation, and differenced into a 16x16 dx/dy field that the mode writes out,
 * optionally followed by the window centre and size.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor
import lpx.ijp.lib._

class SiftForIp(
  desc: Sift,
  ipWhole: ImageProcessor,
  label: Option[Int],
  minWinSize: Int) extends FeatureForIp(desc, ipWhole, label, minWinSize) {

  /**
   * A colour image gives one float band per channel; any other image gives a single band.
   */
  private val ipsBand = if (ImgC is ipWhole) {
    val (r, g, b) = ImgC split ipWhole
    Array(r, g, b) map { ImgF.asType(_, false) }
  } else Array(ImgF.asType(ipWhole, false))

  private def calcDxDy(x0: Int, y0: Int, orgSq: Int) = {
    val ips = ipsBand map { ip =>
      val ipCrop = (ImgBase(ip) crop (ip, x0, y0, orgSq, orgSq, false))
      ipCrop setInterpolate true
      ipCrop resize (18, 18)
    }
    val ipX = ImgF mk (16, 16)
    val ipY = ImgF mk (16, 16)
    // Only pixels 1..16 of the 18x18 crop have both neighbours, so the border yields exactly 16x16
    // gradients; at each pixel the band with the largest magnitude wins.
    for (y <- 1 to 16; x <- 1 to 16) {
      var dx = 0.0f
      var dy = 0.0f
      var maxMag = Double.MinValue
      for (ip <- ips) {
        val dxC = ip.getf(x + 1, y) - ip.getf(x - 1, y)
        val dyC = ip.getf(x, y + 1) - ip.getf(x, y - 1)
        val mag = math hypot (dxC, dyC)
        if (mag > maxMag) {
          dx = dxC
          dy = dyC
          maxMag = mag
        }
      }
      ipX setf (x - 1, y - 1, dx)
      ipY setf (x - 1, y - 1, dy)
    }
    (ipX, ipY)
  }

  def storeTo(x: Int, y: Int, orgSq: Int, dstVct: Array[Float]) {
    val (ipDx, ipDy) = calcDxDy(x, y, orgSq)
    desc.mode.dxdyToVct(ipDx, ipDy, dstVct)
    if (desc.addWinInfo) {
      dstVct(desc.mode.numDimFromSq + 0) = x + orgSq / 2.0f
      dstVct(desc.mode.numDimFromSq + 1) = y + orgSq / 2.0f
      dstVct(desc.mode.numDimFromSq + 2) = orgSq
    }
  }

}
