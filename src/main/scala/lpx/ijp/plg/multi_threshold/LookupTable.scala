/*
 * Searches every increasing set of numThr gray levels for the one that maximizes the sum of h over
 * the resulting class ranges, using the range table built in Common. It returns those cut points.
 * Counts 1 to 4 use nested loops, and larger counts use the recursive search with the same bounds.
 */
package lpx.ijp.plg.multi_threshold

// ========================================
final class LookupTable(h: Array[Array[Float]]) {
	def calcThresholds(numThr: Int): Array[Int] = {
		var bestSig = Float.MinValue
		val bestThr = Array.ofDim[Int](numThr)

		numThr match {
			case 1 =>
				// Each class ends at its threshold and the next class starts one above it, so the
				// last range is (last+1)..255. With one threshold, i runs 1..253.
				for (i <- 1 until 256 - (numThr + 1)) {
					val sq = h(1)(i) + h(i + 1)(255)
					// The strict comparison keeps the earliest combination when sums tie.
					if (sq > bestSig) {
						bestThr(0) = i
						bestSig = sq
					}
				}
			case 2 =>
				for (
					i <- 1 until 256 - (numThr + 1);
					j <- i + 1 until 256 - (numThr + 1) + 1
				) {
					val sq = h(1)(i) + h(i + 1)(j) + h(j + 1)(255)
					if (sq > bestSig) {
						bestThr(0) = i
						bestThr(1) = j
						bestSig = sq
					}
				}
			case 3 =>
				for (
					i <- 1 until 256 - (numThr + 1);
					j <- i + 1 until 256 - (numThr + 1) + 1;
					k <- j + 1 until 256 - (numThr + 1) + 2
				) {
					val sq = h(1)(i) + h(i + 1)(j) + h(j + 1)(k) + h(k + 1)(255)
					if (sq > bestSig) {
						bestThr(0) = i
						bestThr(1) = j
						bestThr(2) = k
						bestSig = sq
					}
				}
			case 4 =>
				for (
					i <- 1 until 256 - (numThr + 1);
					j <- i + 1 until 256 - (numThr + 1) + 1;
					k <- j + 1 until 256 - (numThr + 1) + 2;
					m <- k + 1 until 256 - (numThr + 1) + 3
				) {
					val sq = h(1)(i) + h(i + 1)(j) + h(j + 1)(k) + h(k + 1)(m) + h(m + 1)(255)
					if (sq > bestSig) {
						bestThr(0) = i
						bestThr(1) = j
						bestThr(2) = k
						bestThr(3) = m
						bestSig = sq
					}
				}
			case _ =>
				calcThresholdsByRecursion(numThr).copyToArray(bestThr)
		}

		bestThr
	}

	def calcThresholdsByRecursion(numThr: Int): Array[Int] = {
		var bestSig = Float.MinValue
		val bestThr = Array.ofDim[Int](numThr)
		val curThr = Array.ofDim[Int](numThr)

		def recur(curLevel: Int, preIdx: Int) {
			if (curLevel == numThr) {
				var sq = h(1)(curThr(0)) + h(curThr.last + 1)(255)
				for (i <- 0 until numThr - 1) {
					sq += h(curThr(i) + 1)(curThr(i + 1))
				}
				if (sq > bestSig) {
					curThr.copyToArray(bestThr)
					bestSig = sq
				}
			} else {
				// Level L runs up to 254-numThr+L inclusive, the same bounds as the nested loops.
				// With numThr 5, level 0 ends at 249 and level 4 ends at 253.
				for (i <- preIdx + 1 until 256 - (numThr + 1) + curLevel) {
					curThr(curLevel) = i
					recur(curLevel + 1, i)
				}
			}
		}
		recur(0, 0)
		bestThr
	}
}
