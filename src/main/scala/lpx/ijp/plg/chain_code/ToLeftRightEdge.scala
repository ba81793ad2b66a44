/*
 * Parses a chain-code slice and, for each contour, marks its left edge points 1 and its right edge
 * points 2 on slice z of an 8-bit stack.
 */
package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import lpx.ijp.lib._
import UtilImg._

private object ToLeftRightEdge extends ProcSliToStk {
  def titlePostfix = "ccLR"
  def procSliToStk(ip: ImageProcessor) = {
    val ccInStk = Parse(ip)
    // Edge points can fall outside the image, so they are clipped.
    @inline def isIn(x: Int, y: Int) = x >= 0 && x < ccInStk.numX && y >= 0 && y < ccInStk.numY
    Img8.mkFilledIstRet(ccInStk.numX, ccInStk.numY, ccInStk.maxZ + 1){istDst =>
      val ips = ist2ips(istDst)
      for (ChainCodeWithZ(cc, z) <- ccInStk.cczs) {
        val ip = ips(z)
        val (ls, rs) = cc.getLeftRightEdgePts
        for ((x, y) <- ls if isIn(x, y)) ip.set(x, y, 1)
        // Right edges are written after left ones, so a point that is both ends up as 2.
        for ((x, y) <- rs if isIn(x, y)) ip.set(x, y, 2)
      }
    }
  }
}
