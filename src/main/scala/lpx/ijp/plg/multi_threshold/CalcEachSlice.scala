/*
 * Turns a gray-level histogram into numThr thresholds stored as the pixels of a numThr-by-1 8-bit
 * image. procSli histograms one slice, and CalcStkGlobal reuses getIp for a pooled histogram.
 */
package lpx.ijp.plg.multi_threshold

import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, ProcConv}
import lpx.ijp.plg.multi_threshold.Common._
import lpx.ijp.plg.threshold.{Histogram, ProbabilityHistogram}

final class CalcEachSlice(numThr: Int) extends ProcConv {
	def titlePostfix: String = mkTitle("mtCalcSli", numThr)

	def procSli(ip: ImageProcessor): ImageProcessor = {
		val hist = new Histogram(0, 0.0, Array.ofDim[Int](256))
		hist add ip
		getIp(hist)
	}

	def getIp(hist: Histogram): ImageProcessor = {
		val thrs = buildLookupTable(new ProbabilityHistogram(hist)).calcThresholds(numThr)
		// Thresholds from calcThresholds lie in 1..253, so each fits in one 8-bit pixel.
		val ipRet = Img8.mk(numThr, 1)
		for (i <- 0 until numThr) {
			ipRet.set(i, 0, thrs(i))
		}
		ipRet
	}
}
