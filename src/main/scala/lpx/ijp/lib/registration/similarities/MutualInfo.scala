/*
 * Rounds each value pair to bin indices, builds both marginal histograms and the joint histogram
 * in one pass, and returns the mutual information in nats, the sum of pAB·ln(pAB/(pA·pB)). Pairs
 * where either value rounds outside 0 to quantLvl-1 are skipped, and NaN is returned when none
 * remain.
 */
package lpx.ijp.lib.registration.similarities

/** Compute mutual info on entropy of the two vectors to compare
  */
class MutualInfo(quantLvl: Int) extends Similarity {

  require(quantLvl >= 2, "quantLvl must be >= 2")

  def name = "mi" + quantLvl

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
      // Compute mutual information
      val perN = 1.0f/n
      var acc = 0.0
      var ai = 0
      while (ai < quantLvl) {
        val nA = histoA(ai)
        if (nA != 0) {
          val histoABai = histoAB(ai)
          val pA = nA * perN
          var bi = 0
          while (bi < quantLvl) {
            val nAB = histoABai(bi)
            if (nAB != 0) {
              val nB = histoB(bi)
              // nAB/(pA·nB) equals pAB/(pA·pB); for example A=B=[0,1] gives ln 2 per cell,
              // acc=2·ln 2, and a result of ln 2 ≈ 0.693.
              val p = nAB * math.log(nAB / (pA * nB))
              acc += p
            }
            bi += 1
          }
        }
        ai += 1
      }
      (acc * perN).toFloat
    }
  }
}
