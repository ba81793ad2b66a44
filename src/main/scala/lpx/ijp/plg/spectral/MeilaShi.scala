/*
 * Builds the spectral embedding from the random-walk matrix D^{-1}W. It reuses NgJordanWeiss for
 * W, the degrees and the eigen solve, then drops the first eigenvector column.
 */
package lpx.ijp.plg.spectral

import cern.colt.matrix.DoubleMatrix2D

/**
 * @param matInput affinity matrix
 */
class MeilaShi(val matInput: DoubleMatrix2D) extends SpectralClust {
  import Common._
  require(matInput.rows == matInput.columns, "not square matrix")
  private val dim = matInput.rows
  private val njw = new NgJordanWeiss(matInput)

  // P = D^{-1}W
  private def getVAndK(kOrAuto: Int) = {
    require(kOrAuto < 0 || kOrAuto <= dim, "k must be <= dim")

    // W
    val matW = njw.getW()
    val matD = njw.getD(matW)
    for (i <- 0 until dim) {
      // Degrees are inverted in place: a degree of 4 becomes 0.25.
      matD.set(i, i, 1.0 / matD.get(i, i))
    }
    // D^{-1}W
    for (i <- 0 until dim) {
      val d = matD.get(i, i)
      // Scaling row i by 1/d_i makes each row sum to 1, since the diagonal of W is 0.
      for (j <- 0 until dim if i != j) {
        matW.set(i, j, matW.get(i, j) * d)
      }
    }

    njw.getEigenVectorsAndK(matW, kOrAuto)
  }

  def toVectorsAndK(kOrAuto: Int) = {
    val (matV, k) = getVAndK(kOrAuto)
    // drop the first eigenvector
    (matToVcts(matV.viewSelection(null, Array.range(1, matV.columns))), k)
  }
}
