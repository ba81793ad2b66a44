/*
 * Fits a straight line to x/y pairs read from a text file using least squares, reduced major axis
 * and Passing–Bablok, then prints the input beside each fit's predicted ys. main hands each fitter
 * to calcRegrYs. calcRegrYs turns the fitter's (slope, intercept) into fitted ys through ysFromXs,
 * and writeAsTsv prints one row per point.
 */
package lpx.ijp.lib

object LinRegr extends Util.AppBase {
	import Util._
	import scala.collection.mutable.ArrayBuffer
	import scala.math.sqrt

	def main(args:Array[String]) {
		if (args.length != 1) usage("<tsv file>")
		val (xs,ys) = readTsvFile(args(0))
		val ysLsm = calcRegrYs(xs,ys,leastSquares)
		val ysRma = calcRegrYs(xs,ys,reducedMajorAxis)
		val ysPbm = calcRegrYs(xs,ys,passingBablok)
		// Columns come out as x, y, then the least-squares, reduced-major-axis and Passing–Bablok
		// fits, in that order.
		writeAsTsv(Array(xs,ys,ysLsm,ysRma,ysPbm))
	}

	def leastSquares(xs:Array[Double], ys:Array[Double]):Pair[Double,Double] = {
		val n = xs.length
		val xMean = mean(xs)
		val yMean = mean(ys)
		var (xSum,ySum,xxSum,xySum) = (0.0,0.0,0.0,0.0)
		for (i <- 0 until n) {
			val x = xs(i)-xMean
			val y = ys(i)-yMean
			xSum  += x
			ySum  += y
			xxSum += x*x
			xySum += x*y
		}
		// The sums are over centred values, so xSum and ySum are near zero and the slope is
		// essentially xySum/xxSum. The intercept adds the means back.
		val slope = (n * xySum - xSum * ySum) / (n * xxSum - xSum*xSum)
		val intrc = (ySum - slope*xSum)/n + yMean - slope*xMean
		(slope,intrc)
	}

	def reducedMajorAxis(xs:Array[Double], ys:Array[Double]):Pair[Double,Double] = {
		def normalize(a:Array[Double], mean:Double, sd:Double):Array[Double] = {
			val n = a.length
			val b = new Array[Double](n)
			for (i <- 0 until n) b(i) = (a(i)-mean)/sd
			b
		}
		def stddev(a:Array[Double], mean:Double):Double = {
			val n = a.length
			var acc = 0.0
			for (i <- 0 until n) {
				val d = a(i)-mean
				acc += d*d
			}
			sqrt(acc / n.toDouble)
		}
		val n = xs.length
		val xMean = mean(xs)
		val yMean = mean(ys)
		val xSd = stddev(xs, xMean)
		val ySd = stddev(ys, yMean)
		val xsNorm = normalize(xs, xMean, xSd)
		val ysNorm = normalize(ys, yMean, ySd)
		var acc = 0.0
		for (i <- 0 until n) acc += xsNorm(i)*ysNorm(i)
		// Non-negative correlation counts as a positive slope
		val slope = (if (acc >= 0.0) 1 else -1) * ySd / xSd
		val intrc = yMean - xMean*slope
		(slope,intrc)
	}

	def passingBablok(xs:Array[Double], ys:Array[Double]):Pair[Double,Double] = {
		val n = xs.length
		var k = 0
		val slopes = accArr { (buf:ArrayBuffer[Double]) =>
			for (i <- 0 until n-1) {   // TODO: Parallelize!
				val x1 = xs(i)
				val y1 = ys(i)
				for (j <- i+1 until n) {
					if (i != j) {
						val x2 = xs(j)
						val y2 = ys(j)
						// Vertical pairs count as extreme slopes: upward (y1<y2) as the most
						// negative value, also counted in k, and downward as the largest.
						// Identical points add nothing, and slopes of exactly -1 are dropped.
						if (x1 == x2) {
							if (y1 > y2)      buf += Double.MaxValue
							else if (y1 < y2) { buf += Double.MinValue ; k += 1 }
						} else if (y1 == y2) buf += 0.0
						else {
							val r = (y2-y1)/(x2-x1)
							if (r != -1.0) {
								if (r < -1.0) k += 1
								buf += r
							}
						}
					}
				}
			}
		}
		// Find median slope, moved up by the k slopes below -1 (at most to the largest):
		java.util.Arrays.sort(slopes)
		// For example, five slopes with k=1 pick index 2+1=3, the fourth smallest.
		val slope = slopes(math.min((slopes.size - 1) / 2 + k, slopes.size - 1))
		// Calculate intercepts from slope:
		val intrcs = new Array[Double](n)
		for (i <- 0 until n) intrcs(i) = ys(i) - slope*xs(i)
		// Find median intercept:
		val intrc = Median.byModifind(intrcs)
		(slope,intrc)
	}

	private def mean(a:Array[Double]):Double = {
		val n = a.length
		var acc = 0.0
		for (i <- 0 until n) acc += a(i)
		acc / n.toDouble
	}

	private def calcRegrYs(
		xs:Array[Double], ys:Array[Double], fitter:(Array[Double],Array[Double]) => (Double,Double)
	):Array[Double] = {
		val (slope,intrc) = fitter(xs,ys)
		ysFromXs(xs,slope,intrc)
	}

	private def ysFromXs(xs:Array[Double], slope:Double, intrc:Double):Array[Double] = {
		val n = xs.length
		val ys = new Array[Double](n)
		for (i <- 0 until n) ys(i) = xs(i)*slope + intrc
		ys
	}

	private def writeAsTsv(seqs:Array[Array[Double]]) {
		val m = seqs.length
		val n = seqs(0).length
		for (i <- 0 until n) {
			for (j <- 0 until m) {
				// Values in a row are separated by spaces, each printed to 16 significant digits.
				printf("%.16g ", seqs(j)(i))
			}
			println
		}
	}

	private def readTsvFile(filename:String):Pair[Array[Double],Array[Double]] = {
		accArr { (xs:ArrayBuffer[Double], ys:ArrayBuffer[Double]) =>
			for (l <- UtilFile.file2lines(filename).map(_.trim)) {
				// Lines are trimmed first. Those starting with '#' are skipped, and the rest split
				// at the first space or tab into x and y.
				if (l(0) != '#') {
					val xy = l.split("[ \t]",2).map(_.toDouble)
					xs += xy(0)
					ys += xy(1)
				}
			}
		}
	}
}
