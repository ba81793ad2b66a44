/*
 * Computes the NJW spectral embedding. W keeps the positive off-diagonal affinities, and L is W
 * scaled by D^{-1/2} on both sides. The eigenvectors and k returned by EigenSymColt.solve form the
 * columns, and each row is scaled to unit length to give one vector per input row.
 */
package lpx.ijp.plg.spectral

import cern.colt.matrix.{DoubleFactory2D, DoubleMatrix2D}
import lpx.ijp.lib.EigenSymColt

/**
 * @param matInput affinity matrix
 */
class NgJordanWeiss(val matInput: DoubleMatrix2D) extends SpectralClust {
  import Common._
  require(matInput.rows == matInput.columns, "not square matrix")
  private val dim = matInput.rows

  /** W, where w_ii = 0 */
  def getW() = {
    val m = DoubleFactory2D.sparse.make(dim, dim)
    for (y <- 0 until dim) {
      // Zero and negative entries and the diagonal are left out of the sparse matrix.
      for (x <- 0 until dim if x != y) {
        val w = matInput.get(y, x)
        if (w > 0) {
          m.set(y, x, w)
        }
      }
    }
    m
  }

  /** degree matrix */
  def getD(matW: DoubleMatrix2D) = {
    val m = DoubleFactory2D.sparse.make(dim, dim)
    for (y <- 0 until dim) {
      m.set(y, y, (0 until dim).foldLeft(0.0)((acc, x) => acc + matW.get(y, x)))
    }
    m
  }

  private def getDPowMinHalf(matW: DoubleMatrix2D) = {
    val m = getD(matW)
    for (y <- 0 until dim) {
      // A degree of 4 becomes 0.5.
      m.set(y, y, math.pow(m.get(y, y), -0.5))
    }
    m
  }

  /** symmetric matrix L = D^{-1/2}WD^{-1/2} */
  private def getL() = {
    val matW = getW()
    val matDpmh = getDPowMinHalf(matW)
    // The first loop scales column i by d_i and the second scales row i, so L(i,j) = w_ij /
    // sqrt(deg_i * deg_j). The diagonal stays 0.
    for (i <- 0 until dim) {
      val d = matDpmh.get(i, i)
      for (j <- 0 until dim if i != j) {
        matW.set(j, i, matW.get(j, i) * d)
      }
    }
    for (i <- 0 until dim) {
      val d = matDpmh.get(i, i)
      for (j <- 0 until dim if i != j) {
        matW.set(i, j, matW.get(i, j) * d)
      }
    }
    // return
    matW
  }

  def getEigenVectorsAndK(matL: DoubleMatrix2D, kOrAuto: Int) = {
    require(kOrAuto < 0 || kOrAuto <= dim, "k must be <= dim")

    // The eigenvalues are discarded. The k returned by the solver, not kOrAuto, sizes the
    // embedding.
    val (_, vectors, k) = EigenSymColt.solve(matL, kOrAuto)
    (vectors, k)
  }

  private def getYAndK(kOrAuto: Int) = {
    val (matX, k) = getEigenVectorsAndK(getL(), kOrAuto)
    val matY = DoubleFactory2D.dense.make(dim, k)
    for (row <- 0 until dim) {
      // A row (3, 4) has length 5 and becomes (0.6, 0.8).
      val sq = (0 until k).foldLeft(0.0)((acc, j) => acc + math.pow(matX.get(row, j), 2))
      val scaler = 1.0 /  math.pow(sq, 0.5)
      for (j <- 0 until k) {
        matY.set(row, j, matX.get(row, j) * scaler)
      }
    }
    (matY, k)
  }

  def toVectorsAndK(kOrAuto: Int) = {
    val (matY, k) = getYAndK(kOrAuto)
    (matToVcts(matY), k)
  }
}
