/*
 * Computes an eight-neighbour corner response for each interior pixel. ra, rb, rd and re are
 * squared intensity changes from the centre along four lines through it. The b and a terms test
 * whether a position between two neighbours gives a smaller change. If all four tests pass, the
 * refined k values are used; otherwise the plain minimum of the four r values. A positive result
 * is stored as its logarithm.
 */
package lpx.ijp.plg.corner

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.ImgF.mkRet
import lpx.ijp.lib.UtilImg._

object Trajkovic8 extends ProcConv {
  def titlePostfix = mkTitle("trajkovic8")
  private def min4(a: Double, b: Double, c: Double, d: Double) = a min b min c min d
  def procSli(ip: ImageProcessor) = mkRet(ip) { ipDst =>
    val (numX, numY) = dim(ip)
    for (y <- 1 until numY - 1;
         x <- 1 until numX - 1) {
      val ia0 = ip.getf(x + 1, y)
      val ia1 = ip.getf(x - 1, y)
      val ib0 = ip.getf(x + 1, y - 1)
      val ib1 = ip.getf(x - 1, y + 1)
      val ic = ip.getf(x, y)
      val id0 = ip.getf(x, y - 1)
      val id1 = ip.getf(x, y + 1)
      val ie0 = ip.getf(x - 1, y - 1)
      val ie1 = ip.getf(x + 1, y + 1)

      // ra is horizontal, rb runs (x+1,y−1)–(x−1,y+1), rd is vertical and re runs
      // (x−1,y−1)–(x+1,y+1).
      val ra = math.pow((ia0 - ic), 2) + math.pow((ia1 - ic), 2)
      val rb = math.pow((ib0 - ic), 2) + math.pow((ib1 - ic), 2)
      val rd = math.pow((id0 - ic), 2) + math.pow((id1 - ic), 2)
      val re = math.pow((ie0 - ic), 2) + math.pow((ie1 - ic), 2)
      val b1 = (ib0 - ia0) * (ia0 - ic) + (ib1 - ia1) * (ia1 - ic)
      val b2 = (id0 - ib0) * (ib0 - ic) + (id1 - ib1) * (ib1 - ic)
      val b3 = (ie0 - id0) * (id0 - ic) + (ie1 - id1) * (id1 - ic)
      val b4 = (ia0 - ie0) * (ie0 - ic) + (ia1 - ie1) * (ie1 - ic)
      val a1 = rb - ra - 2 * b1
      val a2 = rd - rb - 2 * b2
      val a3 = re - rd - 2 * b3
      val a4 = ra - re - 2 * b4
      val a1b1 = a1 + b1
      val a2b2 = a2 + b2
      val a3b3 = a3 + b3
      val a4b4 = a4 + b4
      // b<0 together with a+b>0 forces a > −b > 0, so each division by a below is by a positive
      // value.
      val dst = if (b1 < 0 && a1b1 > 0 && b2 < 0 && a2b2 > 0 && b3 < 0 && a3b3 > 0 && b4 < 0 && a4b4 > 0) {
        val k1 = ra - b1 * b1 / a1
        val k2 = rb - b2 * b2 / a2
        val k3 = rd - b3 * b3 / a3
        val k4 = re - b4 * b4 / a4
        min4(k1, k2, k3, k4)
      } else min4(ra, rb, rd, re)
      // A flat patch gives all r=0, so dst=0 and the pixel is left unwritten, which also keeps 0
      // away from log.
      if (dst > 0) ipDst.setf(x, y, math.log(dst.abs).toFloat)
    }
  }
}
