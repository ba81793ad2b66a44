/*
 * Looks for a step that yields exactly numPts vertices. It starts at chain length divided by
 * numPts and runs SamplerByDelta up to 10 times. The step grows by 10% when there are too many
 * vertices and shrinks by 10% when there are too few. It returns None if the count is never hit or
 * if any run fails.
 */
package lpx.ijp.plg.descriptor

import lpx.ijp.lib.ChainCode

class SamplerByNumPts(
  val numPts: Int,
  val optimize: Boolean = true,
    
  drawMode: Symbol = 'none,
  resultWinDisp: Boolean = false
) extends SamplerBase(drawMode, resultWinDisp) {
  
  override def titlePostfix = mkTitle("dscrSamplerNumPts",
    numPts, optimize, drawMode)
    
  def sample(chain: ChainCode): Option[Polygon] = {
    var delta = (chain.length / numPts).toDouble
    
    println("")
    (0 until 10).foreach{i =>
      // The inner sampler keeps its default draw mode and result-window setting, so it only
      // samples.
      new SamplerByDelta(delta, optimize).sample(chain) match {
        case None => return None
        case Some(polygon) => {
          if (polygon.numPts == numPts) {
            return Some(polygon)
          }
          println((delta, polygon.numPts, numPts))
          if (polygon.numPts > numPts) {
            delta *= 1.1
          } else {
            delta *= 0.9
          }
        }
      }
    }
    
    return None
  }
}
