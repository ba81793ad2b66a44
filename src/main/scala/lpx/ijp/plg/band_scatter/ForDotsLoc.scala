/*
 * Integer 2D points with Euclidean distance helpers; minDist compares each point with every later
 * one and keeps the smallest nearest-neighbour distance.
 */
package lpx.ijp.plg.band_scatter

class ForDotsLoc(val x: Int, val y: Int) {
	def nearestDistTo(dotsOther: Array[ForDotsLoc]): Double = {
		// dotsOther should be non-empty
		val nearestDotOther = dotsOther.minBy(this.distSqTo)
		math.sqrt(distSqTo(nearestDotOther))
	}
	
	private def distSqTo(dotOther: ForDotsLoc): Double = {
		// The squaring is done in Double, so large offsets cannot overflow Int.
		val (dx, dy): (Double, Double) = (x - dotOther.x, y - dotOther.y) 
		dx*dx + dy*dy 
	}
}

object ForDotsLoc {
	def minDist(dots: Array[ForDotsLoc]): Double = {
		if (dots.length < 2) {
			// With fewer than two dots, no pair exists.
			return java.lang.Double.NaN
		}
		
		var retMinDist = java.lang.Double.MAX_VALUE
		val sz = dots.length
		for (i <- 0 until sz - 1) {
			val (dotsI, dotsAfterI) = (dots(i), dots.drop(i + 1))
			retMinDist = retMinDist.min(dotsI.nearestDistTo(dotsAfterI))
		}
		retMinDist
	}
}
