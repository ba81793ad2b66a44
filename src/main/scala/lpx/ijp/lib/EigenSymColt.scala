/*
 * Eigen solver backed by Colt's eigenvalue decomposition.
 */
package lpx.ijp.lib

import cern.colt.matrix.linalg.EigenvalueDecomposition
import cern.colt.matrix.{DoubleMatrix1D => Mat1}
import cern.colt.matrix.{DoubleMatrix2D => Mat2}

object EigenSymColt extends EigenSym {
  def solve(m: Mat2, k: Int): (Mat1, Mat2, Int) = {
    val ed = new EigenvalueDecomposition(m)
    // Real eigenvalue parts and matching columns of V are sorted and truncated by sortAndTake.
    sortAndTake(ed.getRealEigenvalues, ed.getV, k)
  }
}
