/*
 * Sums squared coordinate differences below dim in Float, then takes the square root through
 * Double.
 */
package lpx.ijp.lib.supl

/** Euclidean distance between two arrays */
object DistanceEuclidean extends Distance {
  def apply(a: Array[Float], b: Array[Float], dim: Int): Float = {
    var acc = 0.0f
    for (i <- 0 until dim) {
      val diff = a(i) - b(i)
      acc += diff * diff
    }
    math.sqrt(acc).toFloat
  }
}
