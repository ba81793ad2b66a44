/*
 * Rotates a zero-padded image through evenly spaced angles and runs a one-dimensional watershed at
 * each angle. It thresholds each result, keeps only blobs of at least minLen, and averages the
 * per-angle images after removing the padding. procSli drives the loop, applying the helpers in
 * the order watershed, threshold, short-blob removal.
 */
package lpx.ijp.plg.line_by_rot_ws

import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilImg, Img8, ImgPad, ProcConv, ImgPrj}

import lpx.ijp.plg.filter2d.{SteepestDescentMapConnectionHoriz, SteepestDescentMapConnectionAndWatershed}
import lpx.ijp.lib.PixGrp
import lpx.ijp.plg.morpho.Common

class LineByRotWs(numAngles: Int, minLen: Float, debug: Boolean) extends ProcConv {
  /**
   * With numAngles 36 each step is 10 degrees, so the angles run from 0 up to but not including
   * 360.
   */
  private val deltaAngle = 360.0 / numAngles

  override def titlePostfix = mkTitle("rotWs", numAngles, minLen)

  private val sdmAndWs1d = new SteepestDescentMapConnectionAndWatershed(SteepestDescentMapConnectionHoriz)

  override def procSli(ip: ImageProcessor) = {
    val (w, h) = UtilImg.dim(ip)

    // Pad so that the image stays inside its bounds at any rotation angle
    val diag = math.hypot(w, h)
    // Example: a 300x400 image has a diagonal of 500, so padX = 101 and padY = 51.
    val padX = ((diag - w) / 2 + 1).round.toInt
    val padY = ((diag - h) / 2 + 1).round.toInt

    val ip_pad = ImgPad.ZeroFill.procSli(ip, padX, padY)

    val ips = (0 until numAngles) map { i =>
      val ipThr = removeShort(
              intensityThreshold(
              Common.Rotate.withRotate(ip_pad, i * deltaAngle)(watershed1d)))
      ImgPad.ZeroFill.procSli(ipThr, -padX, -padY)
    }

    ImgPrj.procIps(ips.toArray, ImgPrj.avg)
  }

  private def intensityThreshold(ip: ImageProcessor) = Img8.mkRet(ip) { ip_dst =>
    for (i <- 0 until ip.getPixelCount)
      // Only values strictly above 128 are set to 255, so 128 itself is not.
      if (ip.getf(i) > 128) ip_dst.set(i, 255)
  }

  /** Return watershedded image */
  private def watershed1d(ip: ImageProcessor) = sdmAndWs1d(ip)

  private def removeShort(ip: ImageProcessor) = {
    if (debug) UtilImg.saveByAppend(ip, "OUT-ip.tif")
    val ipRes = Img8.mkRet(ip) { ip_dst =>
      // Blobs whose size is below minLen are never drawn, so they are absent from the result.
      val blobs = PixGrp.getBlobs(ip).filter(_.size >= this.minLen)
      for (b <- blobs) {
        b.drawToIp(ip_dst, 255)
      }
    }
    if (debug) UtilImg.saveByAppend(ipRes, "OUT-ipRes.tif")
    ipRes
  }
}
