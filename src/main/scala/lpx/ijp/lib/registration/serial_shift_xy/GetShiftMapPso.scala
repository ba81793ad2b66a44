/*
 * Builds, for each pair of neighbouring slices, a float map of similarity scores indexed by XY
 * shift, after first scaling the stack by calcScale. A particle swarm searches shifts within the
 * overlap limits, and get's inner eval rounds each particle to an integer shift, scores the
 * overlapping region, and caches the score in the map.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ist2ips
import lpx.ijp.lib.UtilImg.mkIst
import lpx.ijp.lib.pso.Particle
import lpx.ijp.lib.pso.PsoUtil.mkPsoRunner
import lpx.ijp.lib.registration.similarities.Similarity
import lpx.ijp.plg.filter2d.ScaleXyBilinear

class GetShiftMapPso(similarity: Similarity, overlap: Overlap, psoArg: String, calcScale: Double) extends ProcStk with ProcTitler {
  assert(calcScale <= 1)
  private val calcScaler = new ScaleXyBilinear(calcScale, calcScale)

  def titlePostfix = mkTitle("ssxyGetMapPso", similarity.name, calcScale)

  override def procStk(istSrc: ImageStack) = calcScaler.withStk(istSrc) { istSrcScaled =>
    val ips = ist2ips(istSrcScaled)
    require(ips.length >= 2, "stack required")
    // The output has one slice fewer than the input, each labelled by its pair, for example "0-1".
    mkIst(ips.length - 1) { z => (get(ips(z), ips(z + 1)), "%s-%s".format(z, z + 1)) }
  }

  private def get(ipA: ImageProcessor, ipB: ImageProcessor): ImageProcessor = {
    val (numX, numY) = dim(ipA)
    val comparator = similarity.mkComparator(ipA, ipB)

    val queryArea = overlap getQueryArea ipA
    val ipDst = ImgF.mk(queryArea.width, queryArea.height)
    // Adding NaN makes every pixel NaN, so shifts the swarm never visits stay NaN in the result.
    ipDst add Double.NaN

    // scores are cached in ipDst; NaN marks a shift not evaluated yet
    def eval(p: Particle, loc: Array[Float]): Float = {
      val dx = loc(0).round
      val dy = loc(1).round

      val overlapWidth = numX - dx.abs
      val overlapHeight = numY - dy.abs

      // A positive shift offsets A and a negative one offsets B; for example dx=3, dy=-2 gives A
      // at (3,0), B at (0,2), and an overlap of numX-3 by numY-2.
      val (ax, ay, bx, by) = (dx max 0, dy max 0, -dx max 0, -dy max 0)
      // Shift (dx,dy) is stored at pixel (dx+deltaW, dy+deltaN), so the lowest search bound
      // (-deltaW,-deltaN) lands at the origin.
      val prev = ipDst.getf(dx + queryArea.deltaW, dy + queryArea.deltaN)
      if (prev.isNaN) {
        val score = comparator.get(ax, ay, bx, by, overlapWidth, overlapHeight)
        ipDst.setf(dx + queryArea.deltaW, dy + queryArea.deltaN, score)
        score
      } else prev
    }

    // search
    mkPsoRunner(
      psoArg,
      Array(-queryArea.deltaW.toFloat, -queryArea.deltaN.toFloat),
      Array(queryArea.deltaE, queryArea.deltaS),
      (p, loc) => eval(p, loc)
    ).run { (pso, sec, pBest, meanVel) => false }

    ipDst
  }
}
