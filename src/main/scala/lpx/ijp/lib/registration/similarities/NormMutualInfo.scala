/*
 * Rounds each value pair to bin indices, fills marginal and joint histograms in one pass, then
 * returns (H(A)+H(B))/H(A,B). Pairs with either value outside 0 to quantLvl-1 are skipped, and NaN
 * is returned when none remain.
 */
package lpx.ijp.lib.registration.similarities

/** Compute normalized mutual info on entropy of the two vectors to compare
  */
class NormMutualInfo(quantLvl: Int) extends Similarity {

  require(quantLvl >= 2, "quantLvl must be >= 2")

  def name = "nmi" + quantLvl

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]) = {
    val histoA = Array.ofDim[Int](quantLvl)
    val histoB = Array.ofDim[Int](quantLvl)
    val histoAB = Array.ofDim[Int](quantLvl, quantLvl)
    var n = 0
    // Compute the histogram

    var i = 0
    while (i < vctA.length) {
      val ai = math.round(vctA(i))
      if (ai >= 0 && ai < quantLvl) {
        val bi = math.round(vctB(i))
        if (bi >= 0 && bi < quantLvl) {
          histoA(ai) += 1
          histoB(bi) += 1
          histoAB(ai)(bi) += 1
          n += 1
        }
      }
      i += 1
    }

    if (n == 0)
      Float.NaN
    else {
      // Compute normalized mutual information
      val perN = 1.0f/n
      var hAccAB = 0.0
      var hA = 0.0
      var ai = 0
      while (ai < quantLvl) {
        val nA = histoA(ai)
        if (nA != 0) {
          val histoABai = histoAB(ai)
          val pA = nA * perN
          // hA, hB and hAB all hold sums of p·ln(p), which are negated entropies, so the signs
          // cancel in the final ratio.
          hA += pA * math.log(pA)
          var bi = 0
          while (bi < quantLvl) {
            val nAB = histoABai(bi)
            if (nAB != 0) {
              hAccAB += nAB * math.log(nAB * perN)
            }
            bi += 1
          }
        }
        ai += 1
      }
      var hB = 0.0
      var bi = 0
      while (bi < quantLvl) {
        val nB = histoB(bi)
        if (nB != 0) {
          val pB = nB * perN
          hB += pB * math.log(pB)
        }
        bi += 1
      }
      // Example: A=B=[0,1] gives hA=hB=hAB=-ln 2, so the ratio is 2; if every pair lands in one
      // cell, all three sums are 0 and the result is NaN.
      val hAB = hAccAB * perN
      ((hA + hB) / hAB).toFloat
    }
  }
}
