/*
 * Adds the absolute difference of each coordinate below dim; e.g. (1,5) vs (4,3) gives 3+2=5.
 */
package lpx.ijp.lib.supl

/** Manhattan distance between two arrays */
object DistanceManhattan extends Distance {
  def apply(a: Array[Float], b: Array[Float], dim: Int): Float = {
    var acc = 0.0f
    for (i <- 0 until dim) {
      val diff = a(i) - b(i)
      if (diff > 0)
        acc += diff
      else
        acc -= diff
    }
    acc
  }
}
