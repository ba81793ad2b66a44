package lpx.ijp.lib.supl

/** Squared euclidean distance between two arrays */
object DistanceEuclideanSq extends Distance {
  def apply(a: Array[Float], b: Array[Float], dim: Int): Float = {
    var acc = 0.0f
    for (i <- 0 until dim) {
      val diff = a(i) - b(i)
      acc += diff * diff
    }
    // No square root, so nearest-prototype order matches Euclidean; diffs 3 and 4 give 25.
    acc
  }
}
