/*
 * Picks the threshold calculator: one stack-wide threshold row when stkGlobal is set, otherwise
 * one row per slice. A new calculator is built on each call.
 */
package lpx.ijp.plg.multi_threshold

import ij.ImageStack
import lpx.ijp.lib.ProcStk

final class CalcWrapper(
                 numThr: Int,
                 stkGlobal: Boolean
                 ) extends ProcStk {
	def titlePostfix: String = mkTitle("mtCalc", numThr, stkGlobal)

	def procStk(ist: ImageStack): ImageStack = {
		if (stkGlobal)
			new CalcStkGlobal(numThr) procStk ist
		else
			new CalcEachSlice(numThr) procStk ist
	}
}
