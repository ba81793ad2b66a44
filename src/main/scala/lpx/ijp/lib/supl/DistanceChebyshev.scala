/*
 * Returns the largest absolute coordinate difference below dim; e.g. (1,5) vs (4,3) gives
 * max(3,2)=3.
 */
package lpx.ijp.lib.supl

/** Chebyshev distance between two arrays */
object DistanceChebyshev extends Distance {
  def apply(a: Array[Float], b: Array[Float], dim: Int): Float = {
    var ret = 0.0f
    for (i <- 0 until dim) {
      var diff = a(i) - b(i)
      if (diff < 0) diff *= -1.0f
      if (diff > ret) ret = diff
    }
    ret
  }
}
