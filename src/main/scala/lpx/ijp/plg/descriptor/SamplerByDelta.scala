/*
 * Resamples an outline by walking its chain points and keeping a point only when it lies more than
 * delta from the last point kept. With optimize, the step is nudged repeatedly upward and
 * repeatedly downward until it nearly matches the shortest edge produced. Of the two results, the
 * one whose average edge is nearer the requested delta wins.
 */
package lpx.ijp.plg.descriptor

import lpx.ijp.lib.Util
import lpx.ijp.lib.ChainCode
import scala.collection.mutable.ArrayBuffer

class SamplerByDelta(
  val deltaInitial: Double,
  val optimize: Boolean = true,
    
  drawMode: Symbol = 'none,
  resultWinDisp: Boolean = false
) extends SamplerBase(drawMode, resultWinDisp) {
  
  override def titlePostfix = mkTitle("dscrSamplerDelta",
    deltaInitial, optimize, drawMode)
  
  def sample(chain: ChainCode): Option[Polygon] = {
    // When only one direction yields a polygon, that one is used. When the errors tie, negPol is
    // chosen.
    if (optimize) {
      val posPol = getOptimized(chain, deltaInitial, 0.1)
      val negPol = getOptimized(chain, deltaInitial, -0.1)
      
      if (posPol.isDefined && negPol.isDefined) {
        val errPosFromInitial = math.abs(posPol.get.averageDelta - deltaInitial)
        val errNegFromInitial = math.abs(negPol.get.averageDelta - deltaInitial)
        // Picks the result whose averageDelta is closer to deltaInitial.
        if (errPosFromInitial < errNegFromInitial) posPol else negPol
      } else if (posPol.isDefined) {
        posPol
      } else if (negPol.isDefined) {
        negPol
      } else {
        None
      }
    } else {
      sampleGivenDelta(chain, deltaInitial)
    }
  }
  
  private def getOptimized(chain: ChainCode, deltaGiven: Double, corrector: Double): Option[Polygon] = {
    var curDelta = deltaInitial
    
    var counter = 0
    while (true) {
      counter += 1
      sampleGivenDelta(chain, curDelta) match {
        case None => return None
        case Some(pol) => {
          val minDelta = pol.minDelta
          // Stops once the step is within 1 pixel of the shortest edge, or after 1000 tries,
          // returning the latest polygon either way.
          if (math.abs(curDelta - minDelta) < 1 || counter > 1000) {
            return Some(pol)
          } else {
            // Moves by corrector times the gap per vertex: step 5, shortest edge 3, 10 vertices
            // and corrector 0.1 give +0.02. The shortest edge includes the closing edge, which the
            // walk never tests against delta.
            curDelta += corrector * ((curDelta - minDelta) / pol.numPts)
          }
        }
      }
    }
    
    None
  }
  
  private def sampleGivenDelta(chain: ChainCode, deltaGiven: Double): Option[Polygon] = {
    val xys = chain.toXys
    val (xs, ys) = xys.unzip
    
    val (dstXs, dstYs) = Util.accArr{(accX: ArrayBuffer[Double], accY: ArrayBuffer[Double]) =>
      accX += xs.head
      accY += ys.head
      xys.drop(1).foreach{case (x, y) =>
        // Distance is measured to the last kept point, not the previous chain point, and a point
        // exactly delta away is skipped.
        if (math.hypot(accX.last - x, accY.last - y) > deltaGiven) {
          accX += x
          accY += y
        }
      }
    }
    
    // Fewer than 3 kept points cannot enclose an area, so the outline yields None.
    if (dstXs.length < 3) {
      None
    } else {
      Some(new Polygon(dstXs, dstYs))
    }
  }
}
