/*
 * Zero-normalized cross-correlation, computed in a single pass over running sums. The result lies
 * from -1 to 1, where 1 means the vectors are linearly related with a positive slope.
 */
package lpx.ijp.lib.registration.similarities

object Zncc extends Similarity {
  def name = "zncc"

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]): Float = {
    // ZNCC = (n*Sum(ab) - Sum(a)*Sum(b)) /
    //          sqrt((n*Sum(a^2) - Sum(a)^2) * (n*Sum(b^2) - Sum(b)^2))
    var accA, accB, accAA, accBB, accAB = 0.0
    val n = vctA.length
    for (i <- (0 until n)) {
      val ia = vctA(i)
      val ib = vctB(i)
      accA += ia
      accB += ib
      accAA += ia * ia
      accBB += ib * ib
      accAB += ia * ib
    }

    val up = n * accAB - accA * accB
    // Each factor equals n squared times a variance, so it is zero for a constant vector.
    val down = math.sqrt((n * accAA - accA * accA) * (n * accBB - accB * accB))

    (up / down).toFloat
  }
}
