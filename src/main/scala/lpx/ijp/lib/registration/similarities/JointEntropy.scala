/*
 * Rounds each value pair to bin indices, fills a quantLvl-by-quantLvl joint histogram, and returns
 * the sum of p·ln(p) over occupied cells, which is minus the joint entropy and never positive.
 */
package lpx.ijp.lib.registration.similarities

/** Compute joint entropy on the two vectors to compare
  */
class JointEntropy(quantLvl: Int) extends Similarity {

  require(quantLvl >= 2, "quantLvl must be >= 2")

  def name = "je" + quantLvl

  def betweenVectors(vctA: Array[Float], vctB: Array[Float]) = {
    val histoAB = Array.ofDim[Int](quantLvl, quantLvl)
    var n = 0
    // Compute the joint histogram

    var i = 0
    while (i < vctA.length) {
      val ai = math.round(vctA(i))
      // Pairs with either value outside the bins are dropped and not counted in n.
      if (ai >= 0 && ai < quantLvl) {
        val bi = math.round(vctB(i))
        if (bi >= 0 && bi < quantLvl) {
          histoAB(ai)(bi) += 1
          n += 1
        }
      }
      i += 1
    }

    if (n == 0)
      Float.NaN
    else {
      // Compute joint entropy
      val perN = 1.0f/n
      var acc = 0.0
      var ai = 0
      while (ai < quantLvl) {
        val histoABai = histoAB(ai)
        var bi = 0
        while (bi < quantLvl) {
          val nAB = histoABai(bi)
          if (nAB != 0) {
            // Example: A=B=[0,1] gives two cells of 1 with n=2, so 2·ln(0.5)·0.5 ≈ -0.693.
            val p = nAB * math.log(nAB * perN)
            acc += p
          }
          bi += 1
        }
        ai += 1
      }
      (acc * perN).toFloat
    }
  }
}
