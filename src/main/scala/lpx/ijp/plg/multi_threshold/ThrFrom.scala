/*
 * Labels each pixel with its class index, from 0 to numThr, using the threshold row for its slice.
 * A one-slice threshold stack, as stack-wide calculation produces, is shared by every slice.
 */
package lpx.ijp.plg.multi_threshold

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, ProcConvUseZ}
import lpx.ijp.lib.UtilImg._

final class ThrFrom(numThr: Int, istThr: ImageStack) extends ProcConvUseZ {
	private[this] val ipsThr = ist2ips(istThr)
	require(ipsThr(0).getWidth == numThr, "numThr != istThr.getWidth")
	private[this] val isStackGlobal = ipsThr.size == 1

	override def titlePostfix: String = mkTitle("mtThr")
	override def procSliWithZ(ip: ImageProcessor, z: Int): ImageProcessor = {
		val ipThr = if (isStackGlobal) ipsThr(0) else ipsThr(z)
		val thrs = (for (x <- 0 until numThr) yield ipThr.get(x)).toArray
		val ipRet = Img8.mk(ip)

		// With thresholds 50, 120 and 200, value 120 becomes 1 and value 230 becomes 3, since a
		// value matches the first threshold it does not exceed.
		for (i <- 0 until ip.getPixelCount) {
			val value = ip getf i
			// index of the first threshold not below the value, or the count if none
			var loop = true
			var idx = 0
			do {
				if (idx >= thrs.size) {
					ipRet.set(i, thrs.size)
					loop = false
				} else if (value <= thrs(idx)) {
					ipRet.set(i, idx)
					loop = false
				} else {
					idx += 1
				}
			} while (loop)
		}
		ipRet
	}
}
