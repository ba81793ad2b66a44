/*
 * Pools the histograms of all slices into one and derives a single threshold row from it. The row
 * is returned as a one-slice stack, which ThrFrom applies to every slice.
 */
package lpx.ijp.plg.multi_threshold

import ij.ImageStack
import lpx.ijp.lib.{ProcStk, UtilImg}
import lpx.ijp.lib.UtilImg._
import lpx.ijp.plg.threshold.Histogram

final class CalcStkGlobal(numThr: Int) extends ProcStk {
	def titlePostfix: String = mkTitle("mtCalcStk", numThr)

	private[this] val calcEachSlice = new CalcEachSlice(numThr)

	def procStk(ist: ImageStack): ImageStack = {
		val hist = new Histogram(0, 0.0, Array.ofDim[Int](256))
		ist2ips(ist) foreach hist.add
		UtilImg ip2ist calcEachSlice.getIp(hist)
	}
}
