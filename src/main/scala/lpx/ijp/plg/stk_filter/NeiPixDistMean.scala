package lpx.ijp.plg.stk_filter

/**
 * Mean of the distances to the E and S neighbour vectors.
 * <br> D = ( |c - e| + |c - s| ) / 2
 */
object NeiPixDistMean extends NeiPixDist("nedMean") {

	/**
	 * Halving keeps the result on the scale of one distance, with E and S weighted equally.
	 */
	override def vects2dist(arrCur:Array[Float], arrE:Array[Float], arrS:Array[Float]) : Float = {
		return (dist(arrCur, arrE) + dist(arrCur, arrS)) / 2f
	}
}
