/*
 * Exhaustive shift search: after scaling the stack by calcScale, each adjacent slice pair z, z+1
 * gets a float map whose pixel (dx+deltaW, dy+deltaN) holds the similarity of the two slices
 * overlapped at shift (dx, dy); n slices give n-1 maps labelled "z-z+1".
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij.process._
import ij.ImageStack

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.registration.similarities.Similarity
import lpx.ijp.plg.filter2d.ScaleXyBilinear

final class GetShiftMapFull(
  similarity: Similarity,
  overlap: Overlap,
  step: Int,
  calcScale: Double
) extends ProcStk {
  def titlePostfix = mkTitle(
    "ssxyGetMapFull", similarity.name, step, calcScale)

  private val calcScaler = new ScaleXyBilinear(calcScale, calcScale)

  def procStk(istSrc: ImageStack) = calcScaler.withStk(istSrc) { istSrcScaled =>
    val ips = UtilImg.ist2ips(istSrcScaled)
    require(ips.length >= 2, "stack required")
    UtilImg.mkIst(ips.length - 1) { z =>
      (get(ips(z), ips(z + 1)), "%s-%s".format(z, z + 1))
    }
  }

  private def get(ipA: ImageProcessor, ipB: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ipA)
    val comparator = similarity.mkComparator(ipA, ipB)
    val queryArea = overlap getQueryArea ipA
    val ipDst = ImgF mk (queryArea.width, queryArea.height)
    // positions skipped by the step keep the lowest score
    if(step >= 2) ipDst add Float.MinValue
    // With step 2 and deltaW 3, dx visits -3, -1, 1 and 3.
    for(dy <- -queryArea.deltaN to queryArea.deltaS by step) {
      for(dx <- -queryArea.deltaW to queryArea.deltaE by step) {
        // Example: numX 100 and dx 5 give a 95-wide overlap starting at x 5 in A and at 0 in B; dx
        // -5 swaps those two starts.
        val overlapWidth = numX - dx.abs
        val overlapHeight = numY - dy.abs
        val ax = dx max 0
        val ay = dy max 0
        val bx = (-dx) max 0
        val by = (-dy) max 0
        ipDst.setf(dx + queryArea.deltaW, dy + queryArea.deltaN,
          comparator.get(ax, ay, bx, by, overlapWidth, overlapHeight))
      }
    }
    ipDst
  }
}
