/*
 * Calculates multilevel thresholds for the stack, per slice or stack-wide, then passes the
 * resulting threshold stack to ThrFrom to label each pixel.
 */
package lpx.ijp.plg.multi_threshold

import ij.ImageStack
import lpx.ijp.lib.ProcStk

final class CalcAndThr(
                numThr: Int,
                stkGlobal: Boolean
                ) extends ProcStk {
	def titlePostfix: String = mkTitle("mt", numThr, stkGlobal)

	def procStk(ist: ImageStack): ImageStack = {
		new ThrFrom(numThr, new CalcWrapper(numThr, stkGlobal).apply(ist)).apply(ist)
	}
}
