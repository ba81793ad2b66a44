/*
 * Collapses a stack to a single processor with the HSV maximum projection; the title carries "hsv"
 * and both angle parameters.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.ImgPrj.maxHsv

final class IntPrjMaxHsv(zeroAngle: Double, rangeAngle: Double)
extends ProcStkToSli {
  def titlePostfix = mkTitle("hsv", zeroAngle, rangeAngle)
  def procStkToSli(ist: ImageStack): ImageProcessor =
    maxHsv(ist, zeroAngle, rangeAngle)
}
