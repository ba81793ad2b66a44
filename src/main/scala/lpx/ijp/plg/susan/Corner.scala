/*
 * Detects corners in three passes over pixels at least 3 from the border. The first pass sums each
 * pixel's USAN area over the 37-offset mask and stores geomThr minus that area in ipMag, but only
 * when the difference is positive. The second pass keeps only candidates whose weighted USAN
 * centroid lies well away from the centre and whose USAN pixels run unbroken toward it, copying
 * them into ipMag2. The third pass copies to the result only those ipMag2 values that are not
 * exceeded anywhere in their 5x5 neighbourhood.
 */
package lpx.ijp.plg.susan

import ij.process._

import lpx.ijp.lib._
import Common._

final class Corner(speed: Boolean, thr: Int, gRatio: Double) extends ProcConv {
	def titlePostfix = mkTitle("susCorner", thr, gRatio)

	/**
	 * This is always the hard threshold test, even when speed is false and the smooth table is
	 * used for the area.
	 */
	private def usan(x: Int, y: Int, ip: ImageProcessor, org: Int) = ((org - ip.get(x, y)).abs <= thr)

	def procSli(ip: ImageProcessor) = {
		// With gRatio 0.5, geomThr is 18.5, so a pixel whose USAN area is 10 gets a response of
		// 8.5.
		val geomThr = nMax * gRatio
		// The table exists only when speed is false, so lut.get is reached only in that mode.
		val lut = if (speed) None else Some(mkLut(thr, 6))
		val ipMag = ImgF.mk(ip)

		val (numX, numY) = UtilImg.dim(ip)

		// Initial SUSAN computation
		for (y <- 3 until (numY - 3); x <- 3 until (numX - 3)) {
			val org = ip.get(x, y)
			var acc = 0d

			// The offsets form a 7x7 square minus the three corner cells in each quadrant, 37 in
			// all. The centre always adds 1, because its difference is 0.
			for (dy <- -3 to 3; dx <- -3 to 3 if (dx.abs + dy.abs <= 4)) {
				val diff = (org - ip.get(x+dx, y+dy)).abs
				acc += (if (speed) (if (diff <= thr) 1d else 0d) else lut.get(diff))
			}
			(geomThr - acc) match {
				case d if d > 0 => ipMag.setf(x, y, d.toFloat)
				case _ =>
			}
		}

		// keep candidates whose USAN centroid lies away from the nucleus
		// and whose USAN pixels are contiguous in that direction
		val ipMag2 = ImgF.mk(ip)
		for (y <- 3 until (numY - 3); x <- 3 until (numX - 3)) {
			val cur = ipMag.getf(x, y)
			if (cur > 0) {
				val org = ip.get(x, y)
				// The same mask is weighted again, this time also accumulating the first moments,
				// which give the centroid offset as accX/acc and accY/acc.
				var acc, accX, accY = 0d

				for (dy <- -3 to 3; dx <- -3 to 3 if (dx.abs + dy.abs <= 4)) {
					val diff = (org - ip.get(x+dx, y+dy)).abs
					val c = if (speed) (if (diff <= thr) 1d else 0d) else lut.get(diff)
					acc += c
					accX += dx * c
					accY += dy * c
				}

				// acc is at least 1 from the centre, so this never divides by zero. The test
				// passes when the centroid lies more than sqrt(1.5), about 1.22 pixels, from the
				// nucleus.
				if ((accX * accX + accY * accY) / (acc * acc) > 1.5) {
					// The signs of accX and accY pick the quadrant. A zero accX falls into the
					// negative-x branch, and a zero accY falls into the negative-y branch.
					if (accX > 0) {
						if (accY > 0) {
							// The two diagonal pixels toward the centroid must be in the USAN, and
							// the pixel two steps the other way must not be.
							if (usan(x + 2, y + 2, ip, org) && usan(x + 1, y + 1, ip, org) && !usan(x - 2, y - 2, ip, org)) {
								// The larger moment decides whether the three extra pixels are
								// checked along the x side or the y side of the diagonal.
								if (accX > accY) {
									if (usan(x + 3, y + 1, ip, org) && usan(x + 2, y + 1, ip, org) && usan(x + 3, y, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								} else {
									if (usan(x + 1, y + 3, ip, org) && usan(x + 1, y + 2, ip, org) && usan(x, y + 3, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								}
							}
						} else {
							if (usan(x + 2, y - 2, ip, org) && usan(x + 1, y - 1, ip, org) && !usan(x - 2, y + 2, ip, org)) {
								if (accX > -accY) {
									if (usan(x + 3, y - 1, ip, org) && usan(x + 2, y - 1, ip, org) && usan(x + 3, y, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								} else {
									if (usan(x + 1, y - 3, ip, org) && usan(x + 1, y - 2, ip, org) && usan(x, y - 3, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								}
							}
						}
					} else {
						if (accY > 0) {
							if (usan(x - 2, y + 2, ip, org) && usan(x - 1, y + 1, ip, org) && !usan(x + 2, y - 2, ip, org)) {
								if (-accX > accY) {
									if (usan(x - 3, y + 1, ip, org) && usan(x - 2, y + 1, ip, org) && usan(x - 3, y, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								} else {
									if (usan(x - 1, y + 3, ip, org) && usan(x - 1, y + 2, ip, org) && usan(x, y + 3, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								}
							}
						} else {
							if (usan(x - 2, y - 2, ip, org) && usan(x - 1, y - 1, ip, org) && !usan(x + 2, y + 2, ip, org)) {
								if (-accX > -accY) {
									if (usan(x - 3, y - 1, ip, org) && usan(x - 2, y - 1, ip, org) && usan(x - 3, y, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								} else {
									if (usan(x - 1, y - 3, ip, org) && usan(x - 1, y - 2, ip, org) && usan(x, y - 3, ip, org)) {
										ipMag2.setf(x, y, cur)
									}
								}
							}
						}
					}
				}
			}
		}

 		// non-maximum suppression in a 5x5 neighbourhood
 		ImgF.mkRet(ip) { ipDst => for (y <- 3 until (numY - 3); x <- 3 until (numX - 3)) {
			val c = ipMag2.getf(x, y)
			// Because the comparisons use >=, ties survive, so a flat run of equal maxima is kept
			// in full.
			if (c >= ipMag2.getf(x - 2, y - 2) &&
				c >= ipMag2.getf(x - 1, y - 2) &&
				c >= ipMag2.getf(x    , y - 2) &&
				c >= ipMag2.getf(x + 1, y - 2) &&
				c >= ipMag2.getf(x + 2, y - 2) &&
				c >= ipMag2.getf(x - 2, y - 1) &&
				c >= ipMag2.getf(x - 1, y - 1) &&
				c >= ipMag2.getf(x, y - 1)     &&
				c >= ipMag2.getf(x + 1, y - 1) &&
				c >= ipMag2.getf(x + 2, y - 1) &&
				c >= ipMag2.getf(x - 2, y)     &&
				c >= ipMag2.getf(x - 1, y)     &&
				c >= ipMag2.getf(x + 1, y)    &&
				c >= ipMag2.getf(x + 2, y)     &&
				c >= ipMag2.getf(x - 2, y + 1) &&
				c >= ipMag2.getf(x - 1, y + 1) &&
				c >= ipMag2.getf(x, y + 1)     &&
				c >= ipMag2.getf(x + 1, y + 1) &&
				c >= ipMag2.getf(x + 2, y + 1) &&
				c >= ipMag2.getf(x - 2, y + 2) &&
				c >= ipMag2.getf(x - 1, y + 2) &&
				c >= ipMag2.getf(x, y + 2)     &&
				c >= ipMag2.getf(x + 1, y + 2) &&
				c >= ipMag2.getf(x + 2, y + 2)
			) {
				ipDst.setf(x, y, c)
			}
		}}
	}
}
