/*
 * Returns sum(a·b)/sqrt(sum(a²)·sum(b²)) without subtracting means, a value in [-1, 1]; an
 * all-zero vector gives 0/0, which is NaN.
 */
package lpx.ijp.lib.registration.similarities

object Ncc extends Similarity {
  def name = "ncc"

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]) = {
    var accAA = 0.0
    var accBB = 0.0
    var accAB = 0.0
    var i = 0
    while (i < vctA.length) {
      val ia = vctA(i)
      val ib = vctB(i)
      accAA += ia * ia
      accBB += ib * ib
      accAB += ia * ib
      i += 1
    }
    (accAB / math.sqrt(accAA * accBB)).toFloat
  }
}
