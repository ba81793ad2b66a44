/*
 * Writes geomThr minus the USAN area for each pixel at least 3 from the border, clipped at zero.
 * For example, with gRatio 1 a uniform region has area 37, which gives 37 - 37 = 0.
 */
package lpx.ijp.plg.susan

import ij.process._

import lpx.ijp.lib._
import Common._

final class Raw(speed: Boolean, thr: Int, gRatio: Double) extends ProcConv {
	def titlePostfix = mkTitle("susRaw", thr, gRatio)

	def procSli(ip: ImageProcessor) = ImgF.mkRet(ip) { ipDst =>
		val geomThr = nMax * gRatio
		val lut = if (speed) None else Some(mkLut(thr, 6))

		val (numX, numY) = UtilImg.dim(ip)
		for (y <- 3 until (numY - 3); x <- 3 until (numX - 3)) {
			val c = ip.get(x, y)
			var acc = 0d

			for (dy <- -3 to 3; dx <- -3 to 3 if (dx.abs + dy.abs <= 4)) {
				val diff = (c - ip.get(x+dx, y+dy)).abs
				if (speed) {
					if (diff <= thr) acc += 1
				} else {
					acc += lut.get(diff)
				}
			}

			ipDst.setf(x, y, 0f.max((geomThr - acc).toFloat))
		}
	}
}
