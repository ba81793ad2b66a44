/*
 * Negated mean squared difference, so identical vectors score 0; diffs 1 and 3 give -(1+9)/2 = -5.
 */
package lpx.ijp.lib.registration.similarities

object Ssd extends Similarity {
  def name = "ssd"

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]): Float = {
    var acc = 0.0
    for (i <- (0 until vctA.length)) {
      val diff = vctA(i) - vctB(i)
      acc += diff * diff
    }
    (-acc / vctA.length).toFloat
  }
}
