package lpx.ijp.plg.multi_threshold

import lpx.ijp.plg.threshold.ProbabilityHistogram

object Common {
	// Tables over the gray range [i, j]: p = probability sum, s = first moment, h = s * s / p
	def buildLookupTable(probHist: ProbabilityHistogram): LookupTable = {
		val hist = probHist.bins

		val p = Array.ofDim[Float](256, 256)
		val s = Array.ofDim[Float](256, 256)
		val h = Array.ofDim[Float](256, 256)

		// Bin 0 is left out, so the tables cover gray levels 1 to 255 only.
		for (i <- 1 until 256) {
			p(i)(i) = hist(i)
			s(i)(i) = i * hist(i)
		}

		for (i <- 1 until 255) {
			p(1)(i + 1) = p(1)(i) + hist(i + 1)
			s(1)(i + 1) = s(1)(i) + (i + 1.0f) * hist(i + 1)
		}

		for (
			i <- 2 until 256;
			j <- i + 1 until 256
		) {
			// Range sums come from prefix differences. Example: p(3)(5) = p(1)(5) - p(1)(2).
			p(i)(j) = p(1)(j) - p(1)(i - 1)
			s(i)(j) = s(1)(j) - s(1)(i - 1)
		}

		for (
			i <- 1 until 256;
			j <- i + 1 until 256
		) {
			// Empty ranges leave h at 0 and avoid dividing by zero. Example: bins 1 and 2 at 0.5
			// each give p 1, s 1.5 and h 2.25.
			if (p(i)(j) != 0)
				h(i)(j) = s(i)(j) * s(i)(j) / p(i)(j)
		}
		new LookupTable(h)
	}
}
