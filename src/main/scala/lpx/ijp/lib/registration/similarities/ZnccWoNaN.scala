/*
 * Computes the same correlation as Zncc but skips each index where either value is NaN, so n
 * counts only the usable pairs.
 */
package lpx.ijp.lib.registration.similarities

object ZnccWoNaN extends Similarity {
  def name = "znccWoNaN"

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]): Float = {
    // ZNCC = (n*Sum(ab) - Sum(a)*Sum(b)) /
    //          sqrt((n*Sum(a^2) - Sum(a)^2) * (n*Sum(b^2) - Sum(b)^2))
    var accA, accB, accAA, accBB, accAB = 0.0
    var n: Int = 0;
    for (i <- (0 until vctA.length)) {
      val ia = vctA(i)
      val ib = vctB(i)
      if (! (ia.isNaN() || ib.isNaN())) {
        n += 1
        accA += ia
        accB += ib
        accAA += ia * ia
        accBB += ib * ib
        accAB += ia * ib
      }
    }

    if (n > 0) {
      val up = n * accAB - accA * accB
      val down = math.sqrt((n * accAA - accA * accA) * (n * accBB - accB * accB))

      (up / down).toFloat
    } else {
      // With no usable pair, the lowest finite float is returned, which sits below any finite
      // correlation.
      Float.MinValue
    }
  }
}
