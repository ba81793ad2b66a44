/*
 * Precomputes the pixel offsets of a disc of radius radiusIn and of the ring around it out to
 * radiusOut, then scores a pixel by how well those two groups of values separate, as between-group
 * over total sum of squares. Offsets are built once at construction and reused for every pixel;
 * calcSeparability reads at x,y plus each offset, so the caller keeps x,y at least radiusOut from
 * the image edge. debugWriteMask draws the disc at quarter width and the ring at three-quarter
 * width.
 */
package lpx.ijp.plg.separability

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

class Mask( val radiusIn: Int, val radiusOut: Int) {
  // Guarantees the ring holds at least offset (radiusOut, 0), so nOutDelta is never zero.
  require( radiusIn < radiusOut, "radiusIn (%s) must be < radiusOut (%s)".format( radiusIn, radiusOut))

  private val radiusInSq  = radiusIn  * radiusIn
  private val radiusOutSq = radiusOut * radiusOut

  /**
   * Keeps offsets with dx²+dy² ≤ radiusIn², row by row; radiusIn 1 gives the 5 points of a plus
   * shape.
   */
  val (inDeltaXs, inDeltaYs) = Util.accArr[Int, Int] { (xs, ys) =>
    for {
      dy <- -radiusIn to radiusIn
      dydy = dy * dy
      dx <- -radiusIn to radiusIn
      if dx*dx + dydy <= radiusInSq
    } {
      xs += dx
      ys += dy
    }
  }
  val nInDelta = inDeltaXs.length

  val (outDeltaXs, outDeltaYs) = Util.accArr[Int, Int] { (xs, ys) =>
    for {
      dy <- -radiusOut to radiusOut
      dydy = dy * dy
      dx <- -radiusOut to radiusOut
      fromCenter = dx*dx + dydy
      // Strictly beyond the disc, so each offset belongs to one group only; radiusIn 1, radiusOut
      // 2 gives 8 ring points.
      if fromCenter <= radiusOutSq && fromCenter > radiusInSq
    } {
      xs += dx
      ys += dy
    }
  }
  val nOutDelta = outDeltaXs.length

  val nAll = nInDelta + nOutDelta

  def debugWriteMask( ip: ImageProcessor) {
    val (w, h) = UtilImg.dim( ip)
    
    for ( ii <- 0 until nInDelta) {
      ip.setf( inDeltaXs(ii) + w/4,   inDeltaYs(ii) + h/2,  255f)
    }

    for ( ii <- 0 until nOutDelta) {
      ip.setf( outDeltaXs(ii) + 3*w/4,  outDeltaYs(ii) + h/2,  255f)
    }
  }

  def calcSeparability( ipSrc: ImageProcessor, x: Int, y: Int): Float = {
    // sum up the inner and outer values while gathering all of them
    var accIn   = 0f
    var accOut  = 0f
    // Collects every sample for the total sum of squares below, while the running sums give the
    // group means.
    val all = Util.accArr[Float] { acc =>
      for ( ii <- 0 until nInDelta) {
        val dx    =  inDeltaXs(ii)
        val dy    =  inDeltaYs(ii)
        val value = ipSrc.getf( x + dx, y + dy)
        accIn += value
        acc   += value
      }

      for ( ii <- 0 until nOutDelta) {
        val dx    =  outDeltaXs(ii)
        val dy    =  outDeltaYs(ii)
        val value = ipSrc.getf( x + dx, y + dy)
        accOut  += value
        acc     += value
      }
    }

    val meanIn    = accIn / nInDelta
    val meanOut   = accOut / nOutDelta
    val meanAll   = (accIn + accOut) / nAll

    // separability: variance between / total variance
    val varianceBetween =  nInDelta  * math.pow( meanIn  - meanAll, 2) +
                           nOutDelta * math.pow( meanOut - meanAll, 2)

    // Squared deviation of each sample from meanAll; inner 5 pixels of 10 with ring 8 of 0 make it
    // equal varianceBetween, ratio 1. A uniform neighbourhood makes both zero, yielding NaN.
    val varianceTotal = {
      var acc = 0.0
      all foreach { value: Float =>
        val diff = value - meanAll
        acc += diff * diff
      }
      acc
    }
    
    (varianceBetween / varianceTotal).asInstanceOf[Float]
  }
}
