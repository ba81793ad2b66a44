package lpx.ijp.plg.band_scatter

import ij.ImageStack
import ij.process._

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcSliToStk
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng.RngBase

object StochasticMakeControl

/**
 * For each pixel, combine probability from ipA and ipB, output ipDstA and ipDstB with same probability sum,
 * and P(ipDstA), P(ipDstB) proportional to P(ipA), P(ipB)
 *
 */
class StochasticMakeControl(bandX:Int, bandY:Int, numSample: Int, combineToRgb:Boolean = true)
                extends ProcSliToStk {
	require(bandX >= 0 && bandX <= 2, "invalid bandX")
	// The two bands must be distinct indices in 0..2.
	require(bandY >= 0 && bandY <= 2 && bandY != bandX, "invalid bandY")

	def titlePostfix = mkTitle("bsSmc", Common.mkBandsStr(bandX, bandY))

	def procSliToStk (ipSrc: ImageProcessor): ImageStack = {
		val (ipA, ipB) = getIpAIpB(ipSrc)
		val ipPairs = mkStochasticIpPairs(ipA, ipB)
		if (combineToRgb) {
			def toRgbIp(ipA:ImageProcessor, ipB:ImageProcessor) =
				Common.toIpColorFromSelectedIpPairs(ipA, ipB, bandX, bandY, true)
			val ipDstRgbs = for ((ipDstA, ipDstB) <- ipPairs) yield toRgbIp(ipDstA, ipDstB)
			UtilImg.ips2ist(ipDstRgbs)
		} else {
			val (ipsDstA, ipsDstB) = ipPairs.unzip
			// Band B samples open as a separate window, and only band A samples are returned as
			// the stack.
			UtilImg.show(ipsDstB, titlePostfix + "@bandB")
			UtilImg.ips2ist(ipsDstA)
		}
	}

	def getIpAIpB(ipSrc: ImageProcessor): (ImageProcessor, ImageProcessor) = {
		Common.getSelectedIpPair(ipSrc, bandX, bandY)
	}

	private def sumOfIp(ip: ImageProcessor): Double = {
		var acc = 0.0
		for (i <- 0 until ip.getPixelCount) {
			acc += ip.getf(i)
		}
		acc
	}

	private def addIp(ipA: ImageProcessor, ipB: ImageProcessor): ImageProcessor = {
		ImgF.mkRet(ipA, ipRet => {
			require(ipA.getPixelCount == ipB.getPixelCount)
			for (i <- 0 until ipA.getPixelCount) {
				ipRet.setf(i, ipA.getf(i) + ipB.getf(i))
			}
		})
	}

	/**
	 * For each pixel, combine probability from ipA and ipB, output ipRetA and ipRetB with same probability sum,
	 * and P(ipRetA), P(ipRetB) proportional to P(ipA), P(ipB)
	 * @return numSample output pairs (ipRetA, ipRetB)
	 */
	def mkStochasticIpPairs(ipA: ImageProcessor, ipB: ImageProcessor) : Array[(ImageProcessor, ImageProcessor)] = {
		val rnd = RngBase()
		// A negative total would flip the sign of the rescaled output.
		val totalA = sumOfIp(ipA); require(totalA >= 0)
		val totalB = sumOfIp(ipB); require(totalB >= 0)
		val ipAdd = addIp(ipA, ipB)

		(0 until numSample).map( i => mkStochasticIpPair(rnd, ipAdd, totalA, totalB) ).toArray
	}

	private def mkStochasticIpPair(
			rnd: RngBase, ipAdd: ImageProcessor, totalA: Double, totalB: Double
	): (ImageProcessor, ImageProcessor) = {
		val nPix = ipAdd.getPixelCount
		val (ipRetA, ipRetB) = (ImgF.mk(ipAdd), ImgF.mk(ipAdd))
		// assign random probability to ipRetA, ipRetB according to ipAdd as upper bound
		for (i <- 0 until nPix) {
			val prob = ipAdd.getf(i)
			// Pixels with a non-positive combined value are never drawn.
			if (prob > 0) {
				// A and B are drawn independently, each in [0, prob), before rescaling.
				ipRetA.setf(i, (rnd.nextDouble()*prob).toFloat)
				ipRetB.setf(i, (rnd.nextDouble()*prob).toFloat)
			}
		}

		// Rescales each random map so its sum equals the input total, e.g. totalA 10 and random
		// sum 4 give scale 2.5.
		val (scaleForA, scaleForB) = (totalA/sumOfIp(ipRetA), totalB/sumOfIp(ipRetB))
		for (i <- 0 until nPix) {
			val (valueA, valueB) = ((ipRetA.getf(i)*scaleForA).toFloat,  (ipRetB.getf(i)*scaleForB).toFloat)
			ipRetA.setf(i, valueA)
			ipRetB.setf(i, valueB)
		}

		(ipRetA, ipRetB)
	}
}
