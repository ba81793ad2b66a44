/*
 * Negated mean absolute difference, so identical vectors score 0 and higher is better; diffs -1
 * and 2 give -1.5.
 */
package lpx.ijp.lib.registration.similarities

object Sad extends Similarity {
  def name = "sad"

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]): Float = {
    var acc = 0.0
    for (i <- (0 until vctA.length)) {
      val diff = vctA(i) - vctB(i)
      if (diff > 0) {
        acc += diff
      } else {
        acc -= diff
      }
    }
    (-acc / vctA.length).toFloat
  }
}
