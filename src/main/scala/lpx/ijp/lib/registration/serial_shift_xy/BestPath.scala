/*
 * Registers consecutive slices by first building a shift map with either a particle-swarm or an
 * exhaustive search, then applying that map through UseShiftMapToSli; when tileAsStack is set,
 * that slice-level step is wrapped in UseShiftMapToStk.
 */
package lpx.ijp.lib.registration.serial_shift_xy

import ij.ImageStack

import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.registration.similarities.Similarity

final class BestPath(
  similarity: Similarity,
  overlap: Overlap,
  step: Int,
  psoArg: Option[String],
  calcScale: Double,
  drawScale: Double,
  tileAsStack: Boolean
) extends ProcStk {
  def titlePostfix = mkTitle(
    "ssxyBp", similarity.name, calcScale)

  def procStk(ist: ImageStack) = {
    if(tileAsStack)
      new UseShiftMapToStk(getUseShiftMapToSli(ist)).procStk(ist)
    else
      getUseShiftMapToSli(ist).procStk(ist)
  }

  /**
   * The shift search runs on istSrc at every call, so each procStk call redoes it for its own
   * stack.
   */
  def getUseShiftMapToSli(istSrc: ImageStack) =
    new UseShiftMapToSli(
      shiftMap = getShiftMap.procStk(istSrc),
      overlap = overlap,
      drawScale = drawScale)

  // PSO search when a PSO argument is given, exhaustive search otherwise
  private val getShiftMap: ProcStk = psoArg match {
    case Some(arg) =>
      new GetShiftMapPso(similarity, overlap, arg, calcScale)
    case None =>
      new GetShiftMapFull(similarity, overlap, step, calcScale)
  }
}
