/*
 * Computes a line Hough accumulator: for each nonzero pixel and each theta row, the pixel's value
 * is added at column round((x·sinθ + y·cosθ)·dRho) shifted by half the width. Width comes from
 * Common.ip2rhoRange and height is ceil(180/dTheta), e.g. 180 rows for dTheta 1. The property
 * records the source size for InvLineTransform.
 */
package lpx.ijp.plg.hough

import lpx.ijp.lib._
import ij.process.ImageProcessor

class LineTransform(dTheta: Double, dRho: Double, srcX: Int, srcY: Int
  ) extends ProcConv with ProcSetProperty {

  def getPropKey = Common.impPropLineTransform
  def getPropValue = "%s %s %s %s".format(dTheta, dRho, srcX, srcY)

  def titlePostfix = mkTitle("hlt", dTheta, dRho)

  def procSli(ip: ImageProcessor): ImageProcessor = {
    val dstX = Common.ip2rhoRange(ip, dRho)
    val dstY = math.ceil(Common.maxTheta / dTheta).toInt
    val dThetaRad = math.toRadians(dTheta)
    val dstHalfX = dstX / 2
    val (w, h) = UtilImg.dim(ip)
    val ipRet = ImgF.mk(dstX, dstY)
    var y = 0
    while (y < h) {var x = 0
      while (x < w) {val v = ip.getf(x, y)
        if (v != 0.0f) {var t = 0
          while (t < dstY) {val theta = t * dThetaRad
            val rhoIdx = (math.round((x * math.sin(theta) + y * math.cos(theta)) * dRho).toInt) + dstHalfX
            val postVote = ipRet.getf(rhoIdx, t) + v
            ipRet.setf(rhoIdx, t, postVote)
            t += 1
          }
        }
        x += 1
      }
      y += 1
    }
    ipRet
  }
}
