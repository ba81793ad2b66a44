package lpx.ijp.plg.susan

import ij.process._
import java.util.Arrays

import lpx.ijp.lib._
import scala.math._
import Common._

/**
 * Susan noise reduction.
 */
case class Denoise(thr: Int, dist: Double, iter: Int) extends ProcConv {
	def titlePostfix = mkTitle("susDenoise", thr, dist, iter)

	def procSli(ip: ImageProcessor) = {
		// initialize gaussian mask
		val maskRadius = (dist * 1.5).round.toInt + 1
		val maskDiam = maskRadius * 2 + 1
		val gauMask = Array.ofDim[Double](maskDiam, maskDiam)
		// Stored negated so the exponent below is a division rather than a negation.
		val distSqM = -dist * dist
		for (y <- 0 until maskDiam) {
			val dy = (y - maskRadius).toDouble
			val dy2 = dy * dy
			val gauMaskY = gauMask(y)
			for (x <- 0 until maskDiam) {
				val dx = (x - maskRadius).toDouble
				gauMaskY(x) = exp((dy2 + dx * dx) / distSqM) // exp(-(dx*dx + dy*dy) / (dist*dist))
			}
		}

		// pad with mirror
		ImgPad.Mirror.withPad(ip, maskRadius) { ipSrc =>

		// lookup table
		val lut = mkLut(thr, 2)

		// array for median
		val medianArr = Array.ofDim[Int](8)

		// The two buffers swap each iteration, so every pass reads only the previous pass's
		// output. A fresh target keeps the previous result intact.
		var ipCur = ipSrc
		var ipDst = Img8.mk(ipSrc)

		val (numX, numY) = UtilImg.dim(ipSrc)
		for (i <- 0 until iter) {
			// Only pixels whose mask lies inside the padded image; the pad is cut off afterwards.
			for (y <- maskRadius until numY - maskRadius; x <- maskRadius until numX - maskRadius) {
				var accAreaInt, accArea = 0d
				var accAreaNum = 0
				val cur = ipCur.get(x, y)

				for (dy <- -maskRadius to maskRadius) {
					val gauMaskY = gauMask(maskRadius + dy)
					for (dx <- -maskRadius to maskRadius if (dx != 0 || dy != 0)) {
						val pixel = ipCur.get(x + dx, y + dy)
						val diff = (cur - pixel).abs
						// Counts only neighbours within thr. Zero means no similar neighbour, and
						// the median fallback is used.
						if (diff <= thr) accAreaNum += 1
						val cg = gauMaskY(maskRadius + dx) * lut(diff)

						accArea += cg
						accAreaInt += cg * pixel
					}
				}

				accAreaNum match {
					case 0 =>
						medianArr(0) = ipCur.get(x-1, y-1)
						medianArr(1) = ipCur.get(x, y-1)
						medianArr(2) = ipCur.get(x+1, y-1)
						medianArr(3) = ipCur.get(x-1, y)
						medianArr(4) = ipCur.get(x+1, y)
						medianArr(5) = ipCur.get(x-1, y+1)
						medianArr(6) = ipCur.get(x, y+1)
						medianArr(7) = ipCur.get(x+1, y+1)
						Arrays.sort(medianArr)
						// With eight values the median is the mean of the two middle ones, with
						// integer division rounding down.
						ipDst.set(x, y, (medianArr(3) + medianArr(4)) / 2)
					case _ =>
						// accAreaNum > 0 implies some term had diff <= thr and so a weight of at
						// least exp(-1) times its Gaussian factor. That keeps accArea non-zero
						// here.
						ipDst.set(x, y, (accAreaInt / accArea).round.toInt)
				}
			}

			ipCur = ipDst
			// The pad is mirrored again from this pass's result, so the next pass reads no zeros.
			ImgPad.Mirror.fillPad(ip, ipCur, maskRadius, maskRadius)
			ipDst = Img8.mk(ipSrc)
		}

		ipCur
	}}
}
