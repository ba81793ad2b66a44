package lpx.ijp.plg.hough

import lpx.ijp.lib._
import ij.process.ImageProcessor

/**
 * dstX/dstY are the output size, normally the orgX/orgY restored from the forward transform's
 * property.
 */
class InvLineTransform(dTheta: Double, dRho: Double, dstX: Int, dstY: Int) extends ProcConv {
  def titlePostfix = mkTitle("hilt", dTheta, dRho)
  def procSli(ip: ImageProcessor) = {
    ImgF.mkRet(dstX, dstY) {ipDst =>
      val (w, h) = UtilImg.dim(ip)
      // ipDst has the source's size, so this reproduces the rho offset the forward transform used.
      val dstHalfX = Common.ip2rhoRange(ipDst, dRho) / 2
      for (y <- 0 until h;
           x <- 0 until w) {
        if (ip.get(x, y) != 0) {
          // The Hough pixel's column is taken as rho and its row as theta. Its value is added
          // along the drawn line.
          drawLineInSitu(x, y, ip.getf(x, y), dstHalfX, ipDst)
        }
      }
    }
  }

  /**
   * This wraps v into [0, range): for example, -3 with range 10 gives 7. Lines leaving the image
   * therefore wrap around instead of indexing out of bounds.
   */
  private def modAndPos(v: Int, range: Int) = {
    val mod = v % range
    if (mod < 0) range + mod else mod
  }

  /**
   * Draws a new line in the image from existing point.
   *
   * @param hx X position of hough transform parameter, not rho.
   * @param hy Y position of hough transform parameter, not theta.
   * @param value The value to be added to the line.
   * @param dstHalfX Half of the rho range, the offset the forward transform added to rho.
   * @param ipDst Image into which new line is drawn. Pixel values are modified.
   */
  private def drawLineInSitu(hx: Double, hy: Double, value: Float, dstHalfX: Int, ipDst: ImageProcessor) {
    // This removes the dstHalfX offset added by the forward transform.
    val rho = (hx - dstHalfX) / dRho
    val thetaDeg = hy * dTheta
    val thetaRad = math.toRadians(thetaDeg)
    val sinThetaRad = math.sin(thetaRad)
    val cosThetaRad = math.cos(thetaRad)
    // Judging from theta, which axis to be primarily traced
    if (thetaDeg < Common.maxTheta / 4.0 || thetaDeg >= Common.maxTheta * 3.0 / 4.0) {
      // Bottom/Top -> Right/Left edge
      //   solving (rho = x * sinTheta + y * cosTheta) by y
      val revCosThetaRad = 1.0 / cosThetaRad
      // In this branch |cos| is at least about 0.707, so the reciprocal stays bounded. Exactly one
      // pixel is written per column.
      for (x <- 0 until dstX) {
        val y = modAndPos(math.round((rho - x * sinThetaRad) * revCosThetaRad).toInt, dstY)
        ipDst.setf(x, y, ipDst.getf(x, y) + value)
      }
    } else {
      // Right/Left -> Bottom/Top edge
      //   solving (rho = x * sinTheta + y * cosTheta) by x
      val revSinThetaRad = 1.0 / sinThetaRad
      // Here |sin| is at least about 0.707, so one pixel is written per row without dividing by a
      // near-zero value.
      for (y <- 0 until dstY) {
        val x = modAndPos(math.round((rho - y * cosThetaRad) * revSinThetaRad).toInt, dstX)
        ipDst.setf(x, y, ipDst.getf(x, y) + value)
      }
    }
  }
}
