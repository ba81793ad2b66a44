/*
 * Finds edges by first storing geomThr minus the USAN area where that is positive, just as Corner
 * does. Each candidate then gets first and second moments of its USAN, which choose an edge
 * orientation. The candidate is kept in the result only if it is not smaller than its two
 * neighbours across that orientation.
 */
package lpx.ijp.plg.susan

import ij.process._

import lpx.ijp.lib._
import Common._

final class Edge(speed: Boolean, thr: Int, gRatio: Double) extends ProcConv {
	private val Vertical = 1
	private val Horizontal = 2

	def titlePostfix = mkTitle("susEdge", thr, gRatio)

	def procSli(ip: ImageProcessor) = ImgF.mkRet(ip) { ipDst =>
		val geomThr = nMax * gRatio
		val ipMag = ImgF.mk(ip)
		val lut = if (speed) None else Some(mkLut(thr, 6))

		val (numX, numY) = UtilImg.dim(ip)
		for (y <- 3 until (numY - 3); x <- 3 until (numX - 3)) {
			val cur = ip.get(x, y)
			var acc = 0d
			for (dy <- -3 to 3; dx <- -3 to 3 if (dx.abs + dy.abs <= 4)) {
				val diff = (cur - ip.get(x+dx, y+dy)).abs
				acc += (if (speed) (if (diff <= thr) 1d else 0d) else lut.get(diff))
			}
			(geomThr - acc) match {
				case d if d > 0 => ipMag.setf(x, y, d.toFloat)
				case _ =>
			}
		}

		for (y <- 3 until (numY - 3); x <- 3 until (numX - 3)) {
			val cur = ipMag.getf(x, y)
			if (cur > 0) {
				val org = ip.get(x, y)
				var acc, accX, accY, accXX, accYY = 0d
				for (dy <- -3 to 3; dx <- -3 to 3 if (dx.abs + dy.abs <= 4)) {
					val diff = (org - ip.get(x+dx, y+dy)).abs
					val c = if (speed) (if (diff <= thr) 1d else 0d) else lut.get(diff)
					acc += c
					accX += dx * c
					accY += dy * c
					accXX += dx * dx * c
					accYY += dy * dy * c
				}

				// If the squared centroid distance is at least one pixel, the larger centroid
				// component sets the orientation. For example, accX 10, accY 2 and acc 8 give
				// 104/64 = 1.6, which is Vertical. Otherwise the spread of the second moments
				// decides.
				val angle = (accX * accX + accY * accY) / (acc * acc) match {
					case a if a >= 1 => if (accX.abs > accY.abs) Vertical else Horizontal
					case _ => if (accXX < accYY) Vertical else Horizontal
				}
				angle match {
					case Vertical =>
						// A Vertical edge is compared with its left and right neighbours, and a
						// Horizontal edge with the pixels above and below.
						if (ipMag.getf(x-1, y) <= cur && ipMag.getf(x+1, y) <= cur) {
							ipDst.setf(x, y, cur)
						}
					case Horizontal =>
						if (ipMag.getf(x, y-1) <= cur && ipMag.getf(x, y+1) <= cur) {
							ipDst.setf(x, y, cur)
						}
				}
			}
		}
	}
}
